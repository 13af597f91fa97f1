/* An x64 image whose only function is a leaf: no exception directory. */
int start(void) {
    return 42;
}
