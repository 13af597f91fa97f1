package com.dravovik.crashsight.symtabtool.dwarf;

/// The "def_cfa_expression" call frame instruction.
class DefCfaExpression {
    Expression expression;

    public DefCfaExpression(Expression expression) {
        this.expression = expression;
    }
}
