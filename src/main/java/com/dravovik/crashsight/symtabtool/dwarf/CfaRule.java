/*
 * Exactly one of the two fields is set by each factory, and _clone tells the forms apart by
 * whether registerAndOffset is null. UnwindTable changes the register or offset of a
 * register-and-offset rule in place through cfaRegisterAndOffset, instead of making a new rule.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * How to find the CFA: a register plus an offset, or an expression.
 */
class CfaRule {
    RegisterAndOffset registerAndOffset;
    Expression expression;

    public static CfaRule registerAndOffset(Register register, long offset) {
        CfaRule rule = new CfaRule();
        rule.registerAndOffset = new RegisterAndOffset(register, offset);
        return rule;
    }

    public static CfaRule expression(Expression expression) {
        CfaRule rule = new CfaRule();
        rule.expression = expression;
        return rule;
    }

    /**
     * Register 0 with offset 0.
     */
    public static CfaRule _default() {
        CfaRule rule = new CfaRule();
        rule.registerAndOffset = RegisterAndOffset._default();
        return rule;
    }

    public boolean isDefault() {
        // An expression rule is never the default, whatever its expression.
        return registerAndOffset != null && registerAndOffset.register.val == 0 && registerAndOffset.offset == 0;
    }

    public CfaRule _clone() {
        // The register is copied with Register._clone, so the clone shares no mutable register
        // with this rule.
        return registerAndOffset != null
                ? registerAndOffset(registerAndOffset.register._clone(), registerAndOffset.offset)
                : expression(expression._clone());
    }
}
