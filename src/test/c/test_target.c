/*
 * Second target stand-in, for the error paths: a kernel still initialising, a created list that
 * ends on a zero link, a suspended thread without a name, and a trace buffer at an address that
 * no section of the ELF holds, which gdb cannot read.
 */

typedef struct TX_THREAD_STRUCT {
    char *tx_thread_name;
    struct TX_THREAD_STRUCT *tx_thread_created_next;
    struct TX_THREAD_STRUCT *tx_thread_suspended_next;
} TX_THREAD;

TX_THREAD last_thread = { "last", 0 };
TX_THREAD first_thread = { "first", &last_thread };
TX_THREAD *_tx_thread_created_ptr = &first_thread;
TX_THREAD unnamed_thread = { 0, 0, &unnamed_thread };
TX_THREAD *unnamed_waiters = &unnamed_thread;
unsigned long _tx_thread_system_state = 0xF0F0F0F0;

unsigned char *_tx_trace_header_ptr = (unsigned char *) 0x1000;
unsigned char *_tx_trace_buffer_end_ptr = (unsigned char *) 0x1100;

int main(void)
{
    return 0;
}
