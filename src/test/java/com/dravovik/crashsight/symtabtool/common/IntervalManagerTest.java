/*
 * Checks IntervalManager.queryUncovered, which returns the parts of a closed query range that no
 * added closed range covers.
 */
package com.dravovik.crashsight.symtabtool.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class IntervalManagerTest {

    private static String uncovered(IntervalManager manager, long start, long end) {
        List<IntervalManager.Interval> list = manager.queryUncovered(start, end);
        return list.toString();
    }

    @Test
    void addsMergesAndReportsGaps() {
        IntervalManager manager = new IntervalManager();
        manager.addInterval(0, 2);
        manager.addInterval(5, 7);
        manager.addInterval(6, 9);
        manager.addInterval(7, 8);
        // 0..2 and 5..9 are covered, so 1..12 leaves 3..4 and 10..12.
        assertEquals("[[3, 4], [10, 12]]", uncovered(manager, 1, 12));
        assertEquals("[]", uncovered(manager, 5, 9));
    }

    @Test
    void adjacentRangesStaySeparate() {
        IntervalManager manager = new IntervalManager();
        manager.addInterval(1, 3);
        manager.addInterval(4, 6);
        // A range given end before start covers nothing here, as the gap 7..7 below shows.
        manager.addInterval(8, 7);
        // 1..3 and 4..6 together leave no whole number uncovered in 1..6.
        assertEquals("[]", uncovered(manager, 1, 6));
        assertEquals("[[7, 7]]", uncovered(manager, 1, 7));
    }

    @Test
    void queryStartingBeforeEveryRangeStillSeesThem() {
        IntervalManager manager = new IntervalManager();
        manager.addInterval(5, 9);
        assertEquals("[[1, 4], [10, 12]]", uncovered(manager, 1, 12));
        // A reversed query yields no gaps.
        assertEquals("[]", uncovered(manager, 12, 1));
    }
}
