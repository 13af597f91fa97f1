/*
 * Stores disjoint closed ranges of long values in a TreeMap from start to end, merging on insert
 * and reporting gaps on query. addInterval folds every stored range that shares at least one point
 * with the new one into a single entry. queryUncovered walks the stored ranges from the one
 * starting at or before the query start and collects the gaps between them. Ranges that only
 * touch, such as [0,5] and [6,10], share no point and stay separate entries.
 */
package com.dravovik.crashsight.symtabtool.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * 区间管理器，用于维护不相交的连续区间，并支持添加和查询未覆盖的子区间。
 */
public class IntervalManager {
    /**
     * 使用 TreeMap 存储区间，键为区间起点，值为区间终点。
     * TreeMap 的特性保证了按键（起点）有序，便于高效查找和合并。
     */
    private final TreeMap<Long, Long> intervals = new TreeMap<>();

    /**
     * 添加一个新的区间到管理器中。如果新区间与现有区间存在重叠或交集，
     * 则将它们合并为一个更大的区间。
     *
     * @param start 新区间的起始值（包含）
     * @param end   新区间的结束值（包含）
     */
    public void addInterval(long start, long end) {
        if (start > end) {
            return; // 无效区间，直接返回
        }

        // 找到最后一个起点小于等于新区间起点的区间
        Map.Entry<Long, Long> prevEntry = intervals.floorEntry(start);
        NavigableMap<Long, Long> subMap;
        if (prevEntry == null) {
            // 查询所有起点在 [start, end] 内的区间
            subMap = intervals.subMap(start, true, end, true);
        } else {
            // 查询所有与新区间可能相关的现有区间，包括前一个可能重叠的区间
            // 从 prevEntry.getKey() 开始查询，确保包含所有可能重叠的区间
            subMap = intervals.subMap(prevEntry.getKey(), true, end, true);
        }

        if (subMap.isEmpty()) {
            // 如果没有重叠区间，直接添加新区间
            intervals.put(start, end);
            return;
        }

        long newStart = start;
        long newEnd = end;
        // 收集所有与新区间重叠或交集的区间键
        List<Long> toRemove = new ArrayList<>(subMap.size());
        for (Map.Entry<Long, Long> entry : subMap.entrySet()) {
            long s = entry.getKey();
            long e = entry.getValue();

            // 如果存在任何区间完全包含新区间，则无需添加
            if (s <= start && e >= end) {
                return; // 新区间已被现有区间覆盖
            }

            // 检查是否有交集（至少共享一个点）
            if (s <= newEnd && e >= newStart) {
                // 合并区间：取最小起点、最大终点
                newStart = Math.min(newStart, s);
                newEnd = Math.max(newEnd, e);
                toRemove.add(s); // 标记该重叠区间待删除
            }
        }
        // 删除所有被合并的重叠区间
        for (Long s : toRemove) {
            intervals.remove(s);
        }

        // 插入合并后的新区间
        intervals.put(newStart, newEnd);
    }

    /**
     * 查询传入区间中未被现有区间覆盖的子区间列表。
     *
     * @param start 查询区间的起始值（包含）
     * @param end   查询区间的结束值（包含）
     * @return 未被覆盖的子区间列表，每个子区间为一个 Interval 对象；
     *         若查询区间完全被覆盖，则返回空列表。
     */
    public List<Interval> queryUncovered(long start, long end) {
        List<Interval> uncovered = new ArrayList<>();
        if (start > end) {
            return uncovered; // 无效查询区间
        }

        long current = start; // 当前扫描的位置

        // 找到最后一个起点 <= start 的区间；没有时从 start 开始查找
        Map.Entry<Long, Long> firstEntry = intervals.floorEntry(start);
        long from = firstEntry == null ? start : firstEntry.getKey();

        // 获取所有可能与查询区间相交的现有区间
        NavigableMap<Long, Long> overlappingIntervals = intervals.subMap(from, true, end, true);

        // With [2,4] and [7,9] stored, querying [0,10] yields [0,1], [5,6] and the trailing
        // [10,10].
        for (Map.Entry<Long, Long> entry : overlappingIntervals.entrySet()) {
            long intervalStart = entry.getKey();
            long intervalEnd = entry.getValue();

            if (intervalStart > end) {
                break; // 当前现有区间起点已超出查询区间终点，停止检查
            }

            // 如果当前扫描位置小于现有区间起点，则存在未覆盖部分
            if (current < intervalStart) {
                uncovered.add(new Interval(current, intervalStart - 1));
            }

            // 更新当前扫描位置到现有区间终点+1
            current = Math.max(current, intervalEnd + 1);

            if (current > end) {
                break; // 当前扫描位置已超出查询区间终点，停止检查
            }
        }

        // 如果当前扫描位置仍未超出查询区间终点，则剩余部分未被覆盖
        if (current <= end) {
            uncovered.add(new Interval(current, end));
        }

        return uncovered;
    }

    /**
     * 表示一个区间，用于存储未被覆盖的部分。
     */
    public static class Interval {

        private final long start;
        private final long end;

        /**
         * No check that start <= end; queryUncovered only builds Interval objects with start <=
         * end.
         */
        public Interval(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        @Override
        public String toString() {
            return "[" + start + ", " + end + "]";
        }
    }
}
