/*
 * Holds the register and expression of an "expression" instruction; UnwindTable evaluates it into
 * a RegisterRule.expression rule.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

/// The "expression" call frame instruction.
class DwCfaExpression {
    Register register;
    Expression expression;

    public DwCfaExpression(Register register, Expression expression) {
        this.register = register;
        this.expression = expression;
    }
}
