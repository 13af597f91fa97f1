/* A few functions with locals, so the dSYM has several __DWARF sections of different sizes. */
static int counter;

int square(int x) {
    int result = x * x;
    return result;
}

int sum(const int *values, int count) {
    int total = 0;
    for (int i = 0; i < count; i++) {
        total += square(values[i]);
    }
    return total;
}

int start(void) {
    int values[3] = {1, 2, 3};
    counter += sum(values, 3);
    return counter;
}
