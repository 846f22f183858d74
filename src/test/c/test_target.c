/*
 * Second target stand-in, for the error paths: a kernel still initialising, a created list that
 * ends on a zero link, and a trace buffer outside the ELF file's contents (.bss), which gdb
 * cannot read from an unstarted ELF.
 */

typedef struct TX_THREAD_STRUCT {
    char *tx_thread_name;
    struct TX_THREAD_STRUCT *tx_thread_created_next;
} TX_THREAD;

TX_THREAD last_thread = { "last", 0 };
TX_THREAD first_thread = { "first", &last_thread };
TX_THREAD *_tx_thread_created_ptr = &first_thread;
unsigned long _tx_thread_system_state = 0xF0F0F0F0;

unsigned char trace_buffer[256];
unsigned char *_tx_trace_header_ptr = trace_buffer;
unsigned char *_tx_trace_buffer_end_ptr = trace_buffer + sizeof(trace_buffer);

int main(void)
{
    return 0;
}
