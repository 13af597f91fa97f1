/*
 * Bundles an index file's name, output directory name, header and a header line count into one
 * bean. The constructor always creates a fresh header and seeds its address-range fields, and
 * several setters write straight through to that header instead of storing values on the bean.
 * equals, hashCode and toString include the header's own values, so two beans match only when
 * their headers match field by field.
 */
package com.dravovik.crashsight.symtabparser.stif;

/**
 * STIF索引文件信息
 */
public class SymtabIndexFileInfoBean {
    private String fileName;
    private String outputDirName;
    private SymtabIndexFileHeader header;        // 文件头信息
    private int headerInfoLineCount;

    /**
     * File and directory names stay null until set; the header is never null after construction,
     * but setHeader can replace it.
     */
    public SymtabIndexFileInfoBean() {
        this.fileName = null;
        this.outputDirName = null;
        this.header = new SymtabIndexFileHeader();
        // Long.MAX_VALUE and 0 are the starting points for a running minimum start and running
        // maximum end, so the first real entry replaces both.
        header.setMinEntryStartAddress(Long.MAX_VALUE);
        header.setMaxEntryEndAddress(0);
        header.setMaxEntryAddressSize(0);
        this.headerInfoLineCount = 0;
    }



    public SymtabIndexFileHeader getHeader() {
        return header;
    }

    /**
     * These setters write into whatever header is current; after setHeader they change the new
     * object, and after setHeader(null) they throw NullPointerException.
     */
    public void setFormat(int format) {
        header.setFormat(format);
    }

    public void setSymtabEntryNum(long number) {
        header.setSymtabEntryNum(number);
    }
    public void setPvaddr(long pvaddr) {
        header.setLoadPvaddr(pvaddr);
    }
    public void setPoffset(long poffset) {
        header.setLoadPoffset(poffset);
    }

    public void setPalign(long palign) {
        header.setAlign(palign);
    }

    public String getFileName() {
        return fileName;
    }

    public String getOutputDirName() {
        return outputDirName;
    }

    public int getHeaderInfoLineCount() {
        return headerInfoLineCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOutputDirName(String outputDirName) {
        this.outputDirName = outputDirName;
    }

    /**
     * The bean keeps the given reference, so later changes through either the bean or the caller's
     * copy affect the same header.
     */
    public void setHeader(SymtabIndexFileHeader header) {
        this.header = header;
    }

    public void setHeaderInfoLineCount(int headerInfoLineCount) {
        this.headerInfoLineCount = headerInfoLineCount;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SymtabIndexFileInfoBean)) {
            return false;
        }
        final SymtabIndexFileInfoBean other = (SymtabIndexFileInfoBean) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // The header is compared with its own equals, so all seventeen header fields take part in
        // bean equality.
        if (this.getHeaderInfoLineCount() != other.getHeaderInfoLineCount()) {
            return false;
        }
        final Object thisFileName = this.getFileName();
        final Object otherFileName = other.getFileName();
        if (thisFileName == null ? otherFileName != null : !thisFileName.equals(otherFileName)) {
            return false;
        }
        final Object thisOutputDirName = this.getOutputDirName();
        final Object otherOutputDirName = other.getOutputDirName();
        if (thisOutputDirName == null ? otherOutputDirName != null : !thisOutputDirName.equals(otherOutputDirName)) {
            return false;
        }
        final Object thisHeader = this.getHeader();
        final Object otherHeader = other.getHeader();
        if (thisHeader == null ? otherHeader != null : !thisHeader.equals(otherHeader)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SymtabIndexFileInfoBean;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getHeaderInfoLineCount();
        final Object fileName = this.getFileName();
        // A null field contributes the fixed value 43, which keeps hashing consistent with equals
        // treating two nulls as equal.
        result = result * PRIME + (fileName == null ? 43 : fileName.hashCode());
        final Object outputDirName = this.getOutputDirName();
        result = result * PRIME + (outputDirName == null ? 43 : outputDirName.hashCode());
        final Object header = this.getHeader();
        result = result * PRIME + (header == null ? 43 : header.hashCode());
        return result;
    }

    public String toString() {
        // The header is printed through its own toString, giving the full version, format and hex
        // address listing inline.
        return "SymtabIndexFileInfoBean(" + "fileName=" + this.getFileName() +
                ", outputDirName=" + this.getOutputDirName() + ", header=" + this.getHeader() +
                ", headerInfoLineCount=" + this.getHeaderInfoLineCount() + ")";

    }
}
