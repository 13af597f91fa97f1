/*
 * Orders sections by ascending size; equal sizes compare as 0, so a stable sort such as
 * Collections.sort keeps their earlier relative order.
 */
package com.dravovik.crashsight.symtabtool.common;

import java.util.Comparator;

public class SectionComparator implements Comparator<Section> {

    @Override
    public int compare(Section o1, Section o2) {
        if (o1.getSize() > o2.getSize()) {
            return 1;
        } else if (o1.getSize() == o2.getSize()) {
            return 0;
        } else {
            return -1;
        }
    }
}
