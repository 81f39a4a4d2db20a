package calvovan.szoveg;

public interface SpanSink
{
    /**
     * Receives one styled span as a start offset, length and style code.
     */
    void emit(int offset, int length, int style);
}
