/*
 * Pairs a list of subroutines with a list of variable entries and gives the pair value-based
 * equals, hashCode and toString.
 */
package com.dravovik.crashsight.symtabtool.common;

import java.util.ArrayList;
import java.util.List;

public class SubroutineVariable {

    /**
     * Both lists start empty; getters hand out the lists themselves, so callers can add to them,
     * while setters replace them with whatever is passed, null included.
     */
    List<Subroutine> subroutines = new ArrayList<>();
    List<VariableEntry> variableEntries = new ArrayList<>();

    public List<Subroutine> getSubroutines() {
        return subroutines;
    }

    public List<VariableEntry> getVariableEntries() {
        return variableEntries;
    }

    public void setSubroutines(
            List<Subroutine> subroutines) {
        this.subroutines = subroutines;
    }

    public void setVariableEntries(
            List<VariableEntry> variableEntries) {
        this.variableEntries = variableEntries;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SubroutineVariable)) {
            return false;
        }
        final SubroutineVariable other = (SubroutineVariable) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // List.equals compares elements in order; Subroutine keeps identity equality, so two pairs
        // match only when they hold the same Subroutine objects, while VariableEntry elements
        // compare by content.
        final Object thisSubroutines = this.getSubroutines();
        final Object otherSubroutines = other.getSubroutines();
        if (thisSubroutines == null ?
                otherSubroutines != null :
                !thisSubroutines.equals(otherSubroutines)) {
            return false;
        }
        final Object thisVariableEntries = this.getVariableEntries();
        final Object otherVariableEntries = other.getVariableEntries();
        if (thisVariableEntries == null ?
                otherVariableEntries != null :
                !thisVariableEntries.equals(otherVariableEntries)) {
            return false;
        }
        return true;
    }

    /**
     * Lets a subclass that overrides canEqual refuse equality with plain instances, keeping equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SubroutineVariable;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object subroutines = this.getSubroutines();
        // A null list contributes 43; with both lists empty (each hashing to 1) the result is
        // (1*59+1)*59+1 = 3541.
        result = result * PRIME + (subroutines == null ? 43 : subroutines.hashCode());
        final Object variableEntries = this.getVariableEntries();
        result = result * PRIME + (variableEntries == null ? 43
                : variableEntries.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SubroutineVariable(subroutines=" + this.getSubroutines()
                + ", variableEntries=" + this.getVariableEntries() + ")";
    }
}
