/*
 * Finds the address ranges that subroutines cover but the symbol table does not. Both inputs are
 * first collapsed into merged intervals, then each merged subroutine range is swept against the
 * merged symbols, and the uncovered gaps come back as new Symbols carrying the subroutine's name
 * and source file. Intervals are treated as half-open [start, end). isInter separately scans the
 * table for consecutive crossing symbols and only logs them; main runs three sample cases.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import com.dravovik.crashsight.symtabtool.common.Subroutine;
import com.dravovik.crashsight.symtabtool.common.utils.Log;
import com.dravovik.crashsight.symtabtool.symtab.Symbol;
import com.dravovik.crashsight.symtabtool.symtab.SymbolTable;

import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class IntervalDifference {
    /**
     * Pulls symbols with lastNext until null and folds each into the previous result when it
     * starts at or before that result's end, so [1,5) and [5,8) become [1,8). Correct merging
     * assumes symbols arrive in ascending address order. The kept Symbol objects are the table's
     * own, and their end addresses are changed in place.
     */
    private static Vector<Symbol> mergeIntervals(SymbolTable symtab) {
        Symbol symbol = symtab.lastNext();
        if(symbol == null){
            return new Vector<Symbol>();
        }
        Vector<Symbol> result = new Vector<Symbol>();
        result.add(symbol);

        symbol = symtab.lastNext();
        while(symbol != null){
            Symbol last = result.get(result.size() - 1);
            if (symbol.getAddress() <= last.getEndAddress()) {
                last.setEndAddress(Math.max(last.getEndAddress(), symbol.getEndAddress()));
            } else {
                result.add(symbol);
            }

            symbol = symtab.lastNext();
        }

        return result;
    }
    /**
     * Same folding for subroutines, but two are joined only when they overlap or touch and their
     * names match ignoring case, so adjacent different functions stay separate. The first of each
     * run has its highPc raised in place.
     */
    private static Vector<Subroutine> mergeIntervals(Vector<Subroutine> symtab) {
        if(symtab == null || symtab.isEmpty()){
            return new Vector<Subroutine>();
        }
        Vector<Subroutine> result = new Vector<Subroutine>();
        result.add(symtab.get(0));

        for (int i = 1 ; i < symtab.size() ; i++) {
            Subroutine symbol = symtab.get(i);
            Subroutine last = result.get(result.size() - 1);
            if (symbol.getLowPc() <= last.getHighPc() && StringUtils.equalsIgnoreCase(symbol.getName(), last.getName())) {
                last.setHighPc(Math.max(last.getHighPc(), symbol.getHighPc()));
            } else {
                result.add(symbol);
            }

        }

        return result;
    }

    public static Vector<Symbol> getDifference(SymbolTable symtab, Vector<Subroutine> subprogram) {
        Vector<Symbol> a = mergeIntervals(symtab);
        Vector<Subroutine> b = mergeIntervals(subprogram);

        Log.warn("mergedA size: " + a.size());
        Log.warn("mergedB size: " + b.size());

        Vector<Symbol> ret = new Vector<>();

        // Worked case from main: symbols [12,15),[18,25) and subroutine [10,20) give gaps [10,12)
        // and [15,18); the cursor then jumps to 25, past 20, so no tail is added.
        for (Subroutine ival : b) {
            final long endAddress = ival.getHighPc();
            long curAddress = ival.getLowPc();
            // The merged symbols are rescanned from the start for every subroutine, and the early
            // break relies on them being in ascending address order.
            for (Symbol rival : a) {
                final long rivalAddress = rival.getAddress();
                final long rivalEndAddress = rival.getEndAddress();

                if (rivalEndAddress <= curAddress) {
                    continue;
                }

                if (rivalAddress >= endAddress) {
                    break;
                }

                if (curAddress < rivalAddress) {
                    final Symbol ret_ival = new Symbol();
                    ret_ival.setAddress(curAddress);
                    ret_ival.setEndAddress(rivalAddress);
                    ret_ival.setFunction(ival.getName());
                    ret_ival.setSourceFile(ival.getFilePathFromSymtab());
                    ret.add(ret_ival);
                }

                // Moving the cursor to the symbol's end skips the covered part; it may pass
                // endAddress, which suppresses the tail gap.
                curAddress = rivalEndAddress;
            }

            // Emits the uncovered remainder; with no symbols at all the whole subroutine range is
            // returned.
            if (curAddress < endAddress) {
                final Symbol ret_ival = new Symbol();
                ret_ival.setAddress(curAddress);
                ret_ival.setEndAddress(endAddress);
                ret_ival.setFunction(ival.getName());
                ret_ival.setSourceFile(ival.getFilePathFromSymtab());
                ret.add(ret_ival);
            }
        }

        return ret;
    }

    /**
     * Rewinds the table, skips symbols with more than one entry, and compares each remaining one
     * with the previous single-entry symbol, logging both when inter reports a crossing. Returns
     * false only when no single-entry symbol exists, otherwise true whether or not any crossing
     * was logged.
     */
    public static boolean isInter(SymbolTable symtab){
        symtab.rewind();

        Symbol first = symtab.lastNext();
        while (first != null && first.getEntries().size() > 1){
            first = symtab.lastNext();
        }

        if(first == null){
            return false;
        }

        Symbol second = symtab.lastNext();

        while(second != null){
            if(second.getEntries().size() > 1){
                second = symtab.lastNext();
                continue;
            }
            if(first.inter(second)){
                Log.error("cross symbol %s", second.toString());
                Log.error("cross last %s", first.toString());
            }

            first = second;
            second = symtab.lastNext();
        }

        return true;
    }

    public static Symbol make(long begin, long end, String function){
        Symbol symbol = new Symbol();
        symbol.setAddress(begin);
        symbol.setEndAddress(end);
        symbol.setFunction(function);
        return symbol;
    }

    public static Subroutine makeSubroutine(long begin, long end, String name){
        Subroutine subroutine = new Subroutine();
        subroutine.setLowPc(begin);
        subroutine.setHighPc(end);
        subroutine.setName(name);
        return subroutine;
    }

    public static void main(String[] args) {
        // 示例区间集合 A
        SymbolTable symtab = new SymbolTable();
        symtab.add(make(12, 15, "A1"));
        symtab.add(make(18, 25, "A2"));

        Vector<Subroutine> subprogram = new Vector<>();
        subprogram.add(makeSubroutine(10, 20, "B1"));

        Vector<Symbol> diff1 = getDifference(symtab, subprogram);
        System.out.println("Test1: " + formatResult(diff1));

        // 示例区间集合 A
        SymbolTable symtab1 = new SymbolTable();
        symtab1.add(make(5, 30, "A1"));

        subprogram.clear();
        subprogram.add(makeSubroutine(10, 20, "B1"));

        Vector<Symbol> diff2 = getDifference(symtab1, subprogram);
        System.out.println("Test2: " + formatResult(diff2));

        // 示例区间集合 A
        SymbolTable symtab2 = new SymbolTable();
        symtab2.add(make(1, 2, "A1"));

        // 示例区间集合 B
        subprogram.clear();
        subprogram.add(makeSubroutine(3, 4, "B1"));
        subprogram.add(makeSubroutine(5, 6, "B2"));

        Vector<Symbol> diff3 = getDifference(symtab2, subprogram);
        System.out.println("Test3: " + formatResult(diff3));
    }

    /**
     * One line per interval as start,end,function.
     */
    private static String formatResult(Vector<Symbol> diff) {
        StringBuilder sb = new StringBuilder();
        for (Symbol i : diff) {
            sb.append(i.getAddress()).append(",").append(i.getEndAddress()).append(",").append(i.getFunction());
            sb.append("\n");
        }
        return sb.toString();
    }
}
