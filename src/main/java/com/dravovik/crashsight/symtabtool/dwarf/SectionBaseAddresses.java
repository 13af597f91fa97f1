/*
 * Groups three nullable base addresses; each stays null until assigned.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class SectionBaseAddresses {
    public Long section;
    public Long text;
    public Long data;
}
