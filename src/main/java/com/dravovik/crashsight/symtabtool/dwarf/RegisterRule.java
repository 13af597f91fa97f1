package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * Each factory method sets exactly one field. The Object fields are presence markers only and
 * carry no data.
 */
class RegisterRule {
    /**
     * The register's value cannot be recovered.
     */
    Object undefined;
    
    /**
     * The register has the same value as in the previous frame.
     */
    Object sameValue;
    
    /**
     * The register is saved at `offset` bytes from the current CFA.
     */
    Long offset;
    
    /**
     * The register's value is the sum of the CFA plus `offset`.
     */
    Long valueOffset;
    
    /**
     * The register is stored in another register's value.
     */
    Register register;
    
    /**
     * The location of the register is calculated by evaluating this DWARF
     * expression.
     */
    Expression expression;
    
    /**
     * The value of the register is calculated by evaluating the DWARF
     * expression.
     */
    Expression valExpression;

    /**
     * An architecture specific rule.
     */
    Object architectural;

    /**
     * Two rules match only when both are of the same kind. Expressions and architectural markers
     * compare by identity, not content.
     */
    public boolean equals(RegisterRule rhs) {
        if (undefined != null && rhs.undefined != null) {
            return true;
        }
        if (sameValue != null && rhs.sameValue != null) {
            return true;
        }
        if (offset != null && rhs.offset != null) {
            if (offset.longValue() == rhs.offset.longValue()) {
                return true;
            }
        }
        if (valueOffset != null && rhs.valueOffset != null) {
            if (valueOffset.longValue() == rhs.valueOffset.longValue()) {
                return true;
            }
        }
        if (register != null && rhs.register != null) {
            if (register.val == rhs.register.val) {
                return true;
            }
        }
        if (expression != null && rhs.expression != null) {
            if (expression == rhs.expression) {
                return true;
            }
        }
        if (valExpression != null && rhs.valExpression != null) {
            if (valExpression == rhs.valExpression) {
                return true;
            }
        }
        if (architectural != null && rhs.architectural != null) {
            if (architectural == rhs.architectural) {
                return true;
            }
        }
        return false;
    }
    /**
     * Register and expressions are copied via _clone; marker objects are shared, and equals only
     * checks that they are present.
     */
    public RegisterRule _clone() {
        RegisterRule lhs = new RegisterRule();
        lhs.undefined = this.undefined;
        lhs.sameValue = this.sameValue;
        lhs.offset = this.offset;
        lhs.valueOffset = this.valueOffset;
        if (this.register != null) {
            lhs.register = this.register._clone();
        }
        if (this.expression != null) {
            lhs.expression = this.expression._clone();
        }
        if (this.valExpression != null) {
            lhs.valExpression = this.valExpression._clone();
        }
        lhs.architectural = this.architectural;
        return lhs;
    }

    /**
     * Only the undefined kind counts as not defined; sameValue and every other kind count as
     * defined.
     */
    public boolean isDefined(){
        return undefined == null;
    }

    public static RegisterRule undefined() {
        RegisterRule registerRule = new RegisterRule();
        // A fresh Object acts as the presence marker.
        registerRule.undefined = new Object();
        return registerRule;
    }

    public static RegisterRule sameValue() {
        RegisterRule registerRule = new RegisterRule();
        registerRule.sameValue = new Object();
        return registerRule;
    }

    public static RegisterRule offset(Long offset) {
        RegisterRule registerRule = new RegisterRule();
        registerRule.offset = offset;
        return registerRule;
    }
    public static RegisterRule valueOffset(Long valueOffset) {
        RegisterRule registerRule = new RegisterRule();
        registerRule.valueOffset = valueOffset;
        return registerRule;
    }
    public static RegisterRule register(Register register) {
        RegisterRule registerRule = new RegisterRule();
        registerRule.register = register;
        return registerRule;
    }
    public static RegisterRule expression(Expression expression) {
        RegisterRule registerRule = new RegisterRule();
        registerRule.expression = expression;
        return registerRule;
    }
    public static RegisterRule valExpression(Expression valExpression) {
        RegisterRule registerRule = new RegisterRule();
        registerRule.valExpression = valExpression;
        return registerRule;
    }

    public static RegisterRule architectural() {
        RegisterRule registerRule = new RegisterRule();
        registerRule.architectural = new Object();
        return registerRule;
    }
}
