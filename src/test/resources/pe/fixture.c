/* Functions that push registers and allocate stack, so .pdata has unwind codes for both. */
volatile int sink;

__declspec(noinline) int leaf(int x) {
    return x * 3 + sink;
}

__declspec(noinline) int many(int a, int b, int c) {
    volatile char buf[300];
    int x = leaf(a);
    int y = leaf(b);
    int z = leaf(c);
    buf[x & 255] = (char) z;
    return x + y + z + buf[y & 255];
}

__declspec(dllexport) int exported(int n) {
    return many(n, n + 1, n + 2);
}

int start(void) {
    return exported(1);
}
