/*
 * Keeps register rules in a fixed array of 192 pairs, of which only the first rulesLen are live.
 * set adds, replaces or removes entries, get and find look them up by register number, and rules
 * and splitAt copy out the live prefix; slots past rulesLen are kept but ignored.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import com.dravovik.crashsight.symtabtool.common.Pair;

class RegisterRuleMap {
    public static final int MAX_RULES = 192;
    RegisterRulePair[] rulesStorage =new RegisterRulePair[MAX_RULES];
    long rulesLen;

    /**
     * Fills every slot with a placeholder pair; a map from the plain constructor has null slots
     * instead, which _clone skips.
     */
    public static RegisterRuleMap _default(){
        RegisterRuleMap registerRuleMap = new RegisterRuleMap();
        for (int i=0;i< registerRuleMap.rulesStorage.length;i++){
            registerRuleMap.rulesStorage[i] = new RegisterRulePair();
        }
        registerRuleMap.rulesLen = 0;
        return registerRuleMap;
    }

    public RegisterRuleMap _clone() {
        RegisterRuleMap registerRuleMap = new RegisterRuleMap();
        for (int i=0;i< this.rulesStorage.length;i++){
            if (this.rulesStorage[i] != null)
                registerRuleMap.rulesStorage[i] = this.rulesStorage[i]._clone();
        }
        registerRuleMap.rulesLen = this.rulesLen;
        return registerRuleMap;
    }

    /**
     * Only the length is reset; old pairs stay in storage until later pushes overwrite them.
     */
    public void clear() {
        this.rulesLen = 0;
    }

    /**
     * The new array holds the same pair objects, so changing a pair through it changes this map.
     */
    public RegisterRulePair[] rules() {
        RegisterRulePair[] ret = new RegisterRulePair[(int)rulesLen];
        System.arraycopy(rulesStorage, 0, ret, 0, ret.length);
        return ret;
    }

    public Pair<RegisterRulePair[],RegisterRulePair[]> splitAt(int index) {
        RegisterRulePair[] rules = this.rules();
        RegisterRulePair[] head = new RegisterRulePair[index];
        RegisterRulePair[] tail = new RegisterRulePair[rules.length-head.length];
        System.arraycopy(rules, 0, head, 0, head.length);
        System.arraycopy(rules,head.length, tail, 0, tail.length);
        return new Pair<>(head, tail);
    }

    public boolean isDefault() {
        return this.rulesLen == 0;
    }
    /**
     * Compares register numbers, not Register objects, and returns the first live index or -1.
     */
    public int find(Register register) {
        RegisterRulePair[] registerRulePairs = rules();
        for (int i=0;i<registerRulePairs.length;i++){
            if (rulesStorage[i].register.val == register.val)
                return i;
        }
        return -1;
    }

    public void push(Register register, RegisterRule rule) {
        if (this.rulesLen >= MAX_RULES) {
            throw new RuntimeException("TooManyRegisterRules");
        }
        this.rulesStorage[(int) this.rulesLen] = new RegisterRulePair(register,rule);
        this.rulesLen = this.rulesLen + 1;
    }

    /**
     * Example of removal: live [r1, r2, r3], removing r1 gives index 0 and a tail of two, so the
     * swap yields [r3, r2, r1] and length 2 leaves [r3, r2]; order is not kept. Removing an absent
     * register does nothing.
     */
    public void set(Register register, RegisterRule registerRule) {
        if (!registerRule.isDefined()) {
            int index = this.find(register);
            if (index != -1){
                Pair<RegisterRulePair[], RegisterRulePair[]> splited = this.splitAt(index + 1);
                RegisterRulePair[] tail = splited.getValue();
                // swap the removed rule with the last one before shrinking
                if (tail.length > 0) {
                    RegisterRulePair existed = this.rulesStorage[index];
                    this.rulesStorage[index] = this.rulesStorage[(int) this.rulesLen - 1];
                    this.rulesStorage[(int) this.rulesLen - 1] = existed;
                }
                this.rulesLen = this.rulesLen - 1;
            }
        } else {
            // A defined rule replaces an existing entry in place or is appended; the assert relies
            // on this method removing undefined rules instead of storing them.
            for (RegisterRulePair x : this.rules()) {
                assert (x.registerRule.isDefined());
                if (x.register.val == register.val) {
                    x.registerRule = registerRule;
                    return;
                }
            }
            this.push(register, registerRule);
        }
    }
    public RegisterRule get(Register register) {
        int index = this.find(register);
        if (index >= 0){
            return this.rulesStorage[index].registerRule;
        }else {
            // An absent register reads as a new undefined rule, not null.
            return RegisterRule.undefined();
        }
    }
}
