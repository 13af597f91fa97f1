package com.dravovik.crashsight.symtabtool.pdb;

/**
 * Primitive type indices. The low byte gives the base type and bits 0x0700 the pointer mode:
 * 0x0100 near, 0x0200 far, 0x0300 huge, 0x0400 32-bit, 0x0600 64-bit. So T_VOID 0x0003 becomes
 * T_32PVOID 0x0403 and T_64PVOID 0x0603. Every 64-bit pointer index here is its 32-bit one plus
 * 0x0200.
 */
public class Type {

    //  Special Types
    public static final int T_NOTYPE = 0x0000;      // uncharacterized type(no type)
    public static final int T_ABS = 0x0001;     // absolute symbol
    public static final int T_SEGMENT = 0x0002;     // segment type
    public static final int T_VOID = 0x0003;        // void
    public static final int T_HRESULT = 0x0008;     // OLE/COM HRESULT

    /**
     * This is T_HRESULT 0x0008 combined with the 32-bit pointer mode 0x0400.
     */
    public static final int T_32PHRESULT = 0x0408; // OLE/COM HRESULT __ptr32 *

    public static final int T_64PHRESULT = 0x0608; // OLE/COM HRESULT __ptr64 *

    /**
     * Near, far and huge pointers to void use modes 0x0100, 0x0200 and 0x0300 over T_VOID 0x0003.
     */
    public static final int T_PVOID = 0x0103;       // near pointer to void
    public static final int T_PFVOID = 0x0203;      //    far pointer to void
    public static final int T_PHVOID = 0x0303;      //    huge pointer to void


    public static final int T_32PVOID = 0x0403;     // 32 bit pointer to void
    public static final int T_64PVOID = 0x0603;     // 64 bit pointer to void
    public static final int T_CURRENCY = 0x0004;    // BASIC 8 byte currency value
    public static final int T_NOTTRANS = 0x0007;    // type not translated by cvpack
    public static final int T_BIT = 0x0060;     // bit
    public static final int T_PASCHAR = 0x0061;     // Pascal CHAR

    /**
     * T_CHAR 0x10 and T_INT1 0x68 are both 8-bit signed but have separate indices, so a match on
     * one never matches the other.
     */
    public static final int T_CHAR = 0x0010; // 8 bit signed
    public static final int T_32PCHAR = 0x0410; // 32 bit pointer to 8 bit signed
    public static final int T_64PCHAR = 0x0610; // 64 bit pointer to 8 bit signed
    /**
     * In the CHAR, SHORT, LONG, QUAD and OCT families, the unsigned index is the signed one plus
     * 0x10. For example, T_SHORT 0x11 becomes T_USHORT 0x21.
     */
    public static final int T_UCHAR = 0x0020; // 8 bit unsigned
    public static final int T_32PUCHAR = 0x0420; // 32 bit pointer to 8 bit unsigned
    public static final int T_64PUCHAR = 0x0620; // 64 bit pointer to 8 bit unsigned
    public static final int T_RCHAR = 0x0070; // really a char
    public static final int T_32PRCHAR = 0x0470; // 32 bit pointer to a real char
    public static final int T_64PRCHAR = 0x0670; // 64 bit pointer to a real char
    public static final int T_WCHAR = 0x0071; // wide char

    public static final int T_32PWCHAR = 0x0471; // 32 bit pointer to a wide char

    public static final int T_64PWCHAR = 0x0671; // 64 bit pointer to a wide char

    public static final int T_INT1 = 0x0068; // 8 bit signed int
    public static final int T_32PINT1 = 0x0468; // 32 bit pointer to 8 bit signed int
    public static final int T_64PINT1 = 0x0668; // 64 bit pointer to 8 bit signed int
    /**
     * In the INT families, the unsigned index is the signed one plus 1: 0x68 becomes 0x69 and 0x74
     * becomes 0x75.
     */
    public static final int T_UINT1 = 0x0069; // 8 bit unsigned int
    public static final int T_32PUINT1 = 0x0469; // 32 bit pointer to 8 bit unsigned int
    public static final int T_64PUINT1 = 0x0669; // 64 bit pointer to 8 bit unsigned int

    //  16 - bit int
    public static final int T_SHORT = 0x0011; // 16 bit signed
    public static final int T_32PSHORT = 0x0411; // 32 bit pointer to 16 bit signed
    public static final int T_64PSHORT = 0x0611; // 64 bit pointer to 16 bit signed
    public static final int T_USHORT = 0x0021; // 16 bit unsigned
    public static final int T_32PUSHORT = 0x0421; // 32 bit pointer to 16 bit unsigned
    public static final int T_64PUSHORT = 0x0621; // 64 bit pointer to 16 bit unsigned
    /**
     * T_INT2 has the same width as T_SHORT but a different index, so a test for 16-bit signed
     * needs both 0x72 and 0x11.
     */
    public static final int T_INT2 = 0x0072; // 16 bit signed int
    public static final int T_32PINT2 = 0x0472; // 32 bit pointer to 16 bit signed int
    public static final int T_64PINT2 = 0x0672; // 64 bit pointer to 16 bit signed int
    public static final int T_UINT2 = 0x0073; // 16 bit unsigned int
    public static final int T_32PUINT2 = 0x0473; // 32 bit pointer to 16 bit unsigned int
    public static final int T_64PUINT2 = 0x0673; // 64 bit pointer to 16 bit unsigned int

    //  32 - bit int
    public static final int T_LONG = 0x0012; // 32 bit signed
    public static final int T_ULONG = 0x0022; // 32 bit unsigned
    public static final int T_32PLONG = 0x0412; // 32 bit pointer to 32 bit signed
    public static final int T_32PULONG = 0x0422; // 32 bit pointer to 32 bit unsigned
    public static final int T_64PLONG = 0x0612; // 64 bit pointer to 32 bit signed
    public static final int T_64PULONG = 0x0622; // 64 bit pointer to 32 bit unsigned
    /**
     * T_INT4 0x74 and T_LONG 0x12 are both 32-bit signed.
     */
    public static final int T_INT4 = 0x0074; // 32 bit signed int
    public static final int T_32PINT4 = 0x0474; // 32 bit pointer to 32 bit signed int
    public static final int T_64PINT4 = 0x0674; // 64 bit pointer to 32 bit signed int
    public static final int T_UINT4 = 0x0075; // 32 bit unsigned int
    public static final int T_32PUINT4 = 0x0475; // 32 bit pointer to 32 bit unsigned int
    public static final int T_64PUINT4 = 0x0675; // 64 bit pointer to 32 bit unsigned int

    //  64 - bit int
    public static final int T_QUAD = 0x0013; // 64 bit signed
    public static final int T_32PQUAD = 0x0413; // 32 bit pointer to 64 bit signed
    public static final int T_64PQUAD = 0x0613; // 64 bit pointer to 64 bit signed

    public static final int T_UQUAD = 0x0023; // 64 bit unsigned
    public static final int T_32PUQUAD = 0x0423; // 32 bit pointer to 64 bit unsigned
    public static final int T_64PUQUAD = 0x0623; // 64 bit pointer to 64 bit unsigned
    /**
     * T_INT8 0x76 and T_QUAD 0x13 are both 64-bit signed.
     */
    public static final int T_INT8 = 0x0076; // 64 bit signed int
    public static final int T_32PINT8 = 0x0476; // 32 bit pointer to 64 bit signed int
    public static final int T_64PINT8 = 0x0676; // 64 bit pointer to 64 bit signed int
    public static final int T_UINT8 = 0x0077; // 64 bit unsigned int
    public static final int T_32PUINT8 = 0x0477; // 32 bit pointer to 64 bit unsigned int
    public static final int T_64PUINT8 = 0x0677; // 64 bit pointer to 64 bit unsigned int

    //  128 - bit int
    public static final int T_OCT = 0x0014; // 128 bit signed
    public static final int T_32POCT = 0x0414; // 32 bit pointer to 128 bit signed
    public static final int T_64POCT = 0x0614; // 64 bit pointer to 128 bit signed

    public static final int T_UOCT = 0x0024; // 128 bit unsigned
    public static final int T_32PUOCT = 0x0424; // 32 bit pointer to 128 bit unsigned
    public static final int T_64PUOCT = 0x0624; // 64 bit pointer to 128 bit unsigned
    /**
     * T_INT16 0x78 and T_OCT 0x14 are both 128-bit signed.
     */
    public static final int T_INT16 = 0x0078; // 128 bit signed int
    public static final int T_32PINT16 = 0x0478; // 32 bit pointer to 128 bit signed int
    public static final int T_64PINT16 = 0x0678; // 64 bit pointer to 128 bit signed int
    public static final int T_UINT16 = 0x0079; // 128 bit unsigned int
    public static final int T_32PUINT16 = 0x0479; // 32 bit pointer to 128 bit unsigned int
    public static final int T_64PUINT16 = 0x0679; // 64 bit pointer to 128 bit unsigned int

    //  Real types
    public static final int T_REAL32 = 0x0040; // 32 bit real
    public static final int T_32PREAL32 = 0x0440; // 32 bit pointer to 32 bit real
    public static final int T_64PREAL32 = 0x0640; // 64 bit pointer to 32 bit real
    /**
     * Reals run from 0x40 to 0x43 for 32, 64, 80 and 128 bits.
     */
    public static final int T_REAL64 = 0x0041; // 64 bit real
    public static final int T_32PREAL64 = 0x0441; // 32 bit pointer to 64 bit real
    public static final int T_64PREAL64 = 0x0641; // 64 bit pointer to 64 bit real
    public static final int T_REAL80 = 0x0042; // 80 bit real
    public static final int T_32PREAL80 = 0x0442; // 32 bit pointer to 80 bit real
    public static final int T_64PREAL80 = 0x0642; // 64 bit pointer to 80 bit real
    public static final int T_REAL128 = 0x0043; // 128 bit real
    public static final int T_32PREAL128 = 0x0443; // 32 bit pointer to 128 bit real
    public static final int T_64PREAL128 = 0x0643; // 64 bit pointer to 128 bit real

    //  Complex types
    public static final int T_CPLX32 = 0x0050; // 32 bit complex
    public static final int T_32PCPLX32 = 0x0450; // 32 bit pointer to 32 bit complex
    public static final int T_64PCPLX32 = 0x0650; // 64 bit pointer to 32 bit complex
    /**
     * Each complex index is the real of the same width plus 0x10: T_REAL64 0x41 gives T_CPLX64
     * 0x51.
     */
    public static final int T_CPLX64 = 0x0051; // 64 bit complex
    public static final int T_32PCPLX64 = 0x0451; // 32 bit pointer to 64 bit complex
    public static final int T_64PCPLX64 = 0x0651; // 64 bit pointer to 64 bit complex
    public static final int T_CPLX80 = 0x0052; // 80 bit complex
    public static final int T_32PCPLX80 = 0x0452; // 32 bit pointer to 80 bit complex
    public static final int T_64PCPLX80 = 0x0652; // 64 bit pointer to 80 bit complex
    public static final int T_CPLX128 = 0x0053; // 128 bit complex
    public static final int T_32PCPLX128 = 0x0453; // 32 bit pointer to 128 bit complex
    public static final int T_64PCPLX128 = 0x0653; // 64 bit pointer to 128 bit complex

    //  Boolean types
    public static final int T_BOOL08 = 0x0030;  // 8 bit boolean
    public static final int T_32PBOOL08 = 0x0430;  // 32 bit pointer to  8 bit boolean
    public static final int T_64PBOOL08 = 0x0630;  // 64 bit pointer to  8 bit boolean
    /**
     * Booleans run from 0x30 to 0x33 for 8, 16, 32 and 64 bits.
     */
    public static final int T_BOOL16 = 0x0031;  // 16 bit boolean
    public static final int T_32PBOOL16 = 0x0431;  // 32 bit pointer to 16 bit boolean
    public static final int T_64PBOOL16 = 0x0631;  // 64 bit pointer to 16 bit boolean
    public static final int T_BOOL32 = 0x0032;  // 32 bit boolean
    public static final int T_32PBOOL32 = 0x0432;  // 32 bit pointer to 32 bit boolean
    public static final int T_64PBOOL32 = 0x0632;  // 64 bit pointer to 32 bit boolean
    public static final int T_BOOL64 = 0x0033;  // 64 bit boolean
    public static final int T_32PBOOL64 = 0x0433;  // 32 bit pointer to 64 bit boolean
    public static final int T_64PBOOL64 = 0x0633;  // 64 bit pointer to 64 bit boolean
}
