/*
 * Pairs a register with the expression of a val_expression call frame instruction.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

/// The "val_expression" call frame instruction.
class ValExpression {
    Register register;
    Expression expression;

    public ValExpression(Register register, Expression expression) {
        this.register = register;
        this.expression = expression;
    }
}
