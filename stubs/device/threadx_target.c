/*
 * Stand-in for the debugged device: a halted ThreadX target. It is never run; gdb reads its
 * statically initialised kernel control blocks from the ELF, typed and named as the views read
 * them. Built with gcc -g -no-pie, so that every address lies below 4 GiB.
 *
 * Every object sits in initialised data (.data), since gdb reads an unstarted ELF from its file.
 * Created lists and suspension lists are circular, as the kernel keeps them.
 */

typedef char CHAR;
typedef unsigned char UCHAR;
typedef unsigned int UINT;
typedef unsigned long ULONG;
typedef void VOID;

typedef struct TX_TIMER_INTERNAL_STRUCT {
    ULONG tx_timer_internal_remaining_ticks;
    ULONG tx_timer_internal_re_initialize_ticks;
    VOID (*tx_timer_internal_timeout_function)(ULONG id);
    ULONG tx_timer_internal_timeout_param;
} TX_TIMER_INTERNAL;

typedef struct TX_THREAD_STRUCT {
    ULONG tx_thread_id;
    ULONG tx_thread_run_count;
    VOID *tx_thread_stack_ptr;
    VOID *tx_thread_stack_start;
    VOID *tx_thread_stack_end;
    ULONG tx_thread_stack_size;
    UINT tx_thread_priority;
    UINT tx_thread_state;
    CHAR *tx_thread_name;
    TX_TIMER_INTERNAL tx_thread_timer;
    VOID *tx_thread_suspend_control_block;
    struct TX_THREAD_STRUCT *tx_thread_suspended_next;
    struct TX_THREAD_STRUCT *tx_thread_suspended_previous;
    struct TX_THREAD_STRUCT *tx_thread_created_next;
    struct TX_THREAD_STRUCT *tx_thread_created_previous;
    VOID *tx_thread_stack_highest_ptr;
} TX_THREAD;

typedef struct TX_QUEUE_STRUCT {
    ULONG tx_queue_id;
    CHAR *tx_queue_name;
    UINT tx_queue_message_size;
    UINT tx_queue_capacity;
    UINT tx_queue_enqueued;
    ULONG *tx_queue_start;
    TX_THREAD *tx_queue_suspension_list;
    struct TX_QUEUE_STRUCT *tx_queue_created_next;
    struct TX_QUEUE_STRUCT *tx_queue_created_previous;
} TX_QUEUE;

typedef struct TX_SEMAPHORE_STRUCT {
    ULONG tx_semaphore_id;
    CHAR *tx_semaphore_name;
    ULONG tx_semaphore_count;
    TX_THREAD *tx_semaphore_suspension_list;
    struct TX_SEMAPHORE_STRUCT *tx_semaphore_created_next;
    struct TX_SEMAPHORE_STRUCT *tx_semaphore_created_previous;
} TX_SEMAPHORE;

typedef struct TX_MUTEX_STRUCT {
    ULONG tx_mutex_id;
    CHAR *tx_mutex_name;
    UINT tx_mutex_ownership_count;
    TX_THREAD *tx_mutex_owner;
    TX_THREAD *tx_mutex_suspension_list;
    struct TX_MUTEX_STRUCT *tx_mutex_created_next;
    struct TX_MUTEX_STRUCT *tx_mutex_created_previous;
} TX_MUTEX;

typedef struct TX_EVENT_FLAGS_GROUP_STRUCT {
    ULONG tx_event_flags_group_id;
    CHAR *tx_event_flags_group_name;
    ULONG tx_event_flags_group_current;
    TX_THREAD *tx_event_flags_group_suspension_list;
    struct TX_EVENT_FLAGS_GROUP_STRUCT *tx_event_flags_group_created_next;
    struct TX_EVENT_FLAGS_GROUP_STRUCT *tx_event_flags_group_created_previous;
} TX_EVENT_FLAGS_GROUP;

typedef struct TX_BLOCK_POOL_STRUCT {
    ULONG tx_block_pool_id;
    CHAR *tx_block_pool_name;
    UINT tx_block_pool_available;
    UINT tx_block_pool_total;
    UCHAR *tx_block_pool_start;
    ULONG tx_block_pool_size;
    UINT tx_block_pool_block_size;
    TX_THREAD *tx_block_pool_suspension_list;
    struct TX_BLOCK_POOL_STRUCT *tx_block_pool_created_next;
    struct TX_BLOCK_POOL_STRUCT *tx_block_pool_created_previous;
} TX_BLOCK_POOL;

typedef struct TX_BYTE_POOL_STRUCT {
    ULONG tx_byte_pool_id;
    CHAR *tx_byte_pool_name;
    ULONG tx_byte_pool_available;
    UINT tx_byte_pool_fragments;
    UCHAR *tx_byte_pool_start;
    ULONG tx_byte_pool_size;
    TX_THREAD *tx_byte_pool_suspension_list;
    struct TX_BYTE_POOL_STRUCT *tx_byte_pool_created_next;
    struct TX_BYTE_POOL_STRUCT *tx_byte_pool_created_previous;
} TX_BYTE_POOL;

typedef struct TX_TIMER_STRUCT {
    ULONG tx_timer_id;
    CHAR *tx_timer_name;
    TX_TIMER_INTERNAL tx_timer_internal;
    struct TX_TIMER_STRUCT *tx_timer_created_next;
    struct TX_TIMER_STRUCT *tx_timer_created_previous;
} TX_TIMER;

#define TX_THREAD_ID 0x54485244UL
#define TX_QUEUE_ID 0x51554555UL
#define TX_SEMAPHORE_ID 0x53454D41UL
#define TX_MUTEX_ID 0x4D555445UL
#define TX_EVENT_FLAGS_ID 0x4456444EUL
#define TX_BLOCK_POOL_ID 0x424C4F43UL
#define TX_BYTE_POOL_ID 0x42595445UL
#define TX_TIMER_ID 0x4154494DUL

/* A stack of SIZE bytes whose top USED bytes were written; the rest keeps the 0xEF fill. */
#define STACK(name, size, used) \
    UCHAR name[size] = { [0 ... (size) - (used) - 1] = 0xEF, [(size) - (used) ... (size) - 1] = 0x5A }

VOID blink_timeout(ULONG id) { (void) id; }
VOID watchdog_timeout(ULONG id) { (void) id; }

STACK(main_stack, 1024, 400);
STACK(ready_stack, 512, 128);
STACK(sleep_stack, 512, 200);
STACK(queue_wait1_stack, 256, 96);
STACK(queue_wait2_stack, 256, 100);
STACK(sem_wait_stack, 256, 64);
STACK(mutex_wait_stack, 256, 72);
STACK(event_wait_stack, 256, 80);
STACK(block_wait_stack, 256, 88);
STACK(byte_wait_stack, 256, 104);
STACK(done_stack, 256, 32);

extern TX_THREAD main_thread, ready_thread, sleep_thread, queue_wait1_thread, queue_wait2_thread,
    sem_wait_thread, mutex_wait_thread, event_wait_thread, block_wait_thread, byte_wait_thread,
    done_thread;
extern TX_QUEUE rx_queue, tx_queue;
extern TX_SEMAPHORE data_sem, spare_sem;
extern TX_MUTEX bus_mutex, log_mutex;
extern TX_EVENT_FLAGS_GROUP io_events, power_events;
extern TX_BLOCK_POOL frame_pool, packet_pool;
extern TX_BYTE_POOL heap_pool, net_pool;
extern TX_TIMER blink_timer, watchdog_timer;

/* Threads: the stack pointer lies in the written top part, as a halted thread leaves it. Every
 * control block is 64-byte aligned and done_thread, last in the created list, comes first, so all
 * of them share the idle entry's hash bin and the view's map iterates the idle entry last. */
#define THREAD(var, nm, prio, st, runs, stack, used, next, prev) \
    TX_THREAD var __attribute__((aligned(64))) = { \
        .tx_thread_id = TX_THREAD_ID, .tx_thread_run_count = (runs), \
        .tx_thread_stack_ptr = &stack[sizeof(stack) - (used)], .tx_thread_stack_start = stack, \
        .tx_thread_stack_end = &stack[sizeof(stack) - 1], .tx_thread_stack_size = sizeof(stack), \
        .tx_thread_priority = (prio), .tx_thread_state = (st), .tx_thread_name = nm, \
        .tx_thread_created_next = &next, .tx_thread_created_previous = &prev, \
        .tx_thread_stack_highest_ptr = &stack[sizeof(stack) - (used)]

THREAD(done_thread, "done_thread", 25, 1, 1, done_stack, 32, main_thread, byte_wait_thread) };
THREAD(main_thread, "main_thread", 5, 0, 42, main_stack, 400, ready_thread, done_thread) };
THREAD(ready_thread, "ready_thread", 10, 0, 7, ready_stack, 128, sleep_thread, main_thread) };
THREAD(sleep_thread, "sleep_thread", 12, 4, 3, sleep_stack, 200, queue_wait1_thread, ready_thread),
    .tx_thread_timer = { .tx_timer_internal_remaining_ticks = 120 } };
THREAD(queue_wait1_thread, "queue_reader_1", 15, 5, 11, queue_wait1_stack, 96, queue_wait2_thread,
    sleep_thread), .tx_thread_suspend_control_block = &rx_queue,
    .tx_thread_suspended_next = &queue_wait2_thread, .tx_thread_suspended_previous = &queue_wait2_thread };
THREAD(queue_wait2_thread, "queue_reader_2", 15, 5, 9, queue_wait2_stack, 100, sem_wait_thread,
    queue_wait1_thread), .tx_thread_suspend_control_block = &rx_queue,
    .tx_thread_suspended_next = &queue_wait1_thread, .tx_thread_suspended_previous = &queue_wait1_thread };
THREAD(sem_wait_thread, "sem_waiter", 16, 6, 4, sem_wait_stack, 64, mutex_wait_thread,
    queue_wait2_thread), .tx_thread_suspend_control_block = &data_sem,
    .tx_thread_suspended_next = &sem_wait_thread, .tx_thread_suspended_previous = &sem_wait_thread };
THREAD(mutex_wait_thread, "mutex_waiter", 17, 13, 5, mutex_wait_stack, 72, event_wait_thread,
    sem_wait_thread), .tx_thread_suspend_control_block = &bus_mutex,
    .tx_thread_suspended_next = &mutex_wait_thread, .tx_thread_suspended_previous = &mutex_wait_thread };
THREAD(event_wait_thread, "event_waiter", 18, 7, 6, event_wait_stack, 80, block_wait_thread,
    mutex_wait_thread), .tx_thread_suspend_control_block = &io_events,
    .tx_thread_suspended_next = &event_wait_thread, .tx_thread_suspended_previous = &event_wait_thread };
THREAD(block_wait_thread, "block_waiter", 19, 8, 2, block_wait_stack, 88, byte_wait_thread,
    event_wait_thread), .tx_thread_suspend_control_block = &frame_pool,
    .tx_thread_suspended_next = &block_wait_thread, .tx_thread_suspended_previous = &block_wait_thread };
THREAD(byte_wait_thread, "byte_waiter", 20, 9, 8, byte_wait_stack, 104, done_thread,
    block_wait_thread), .tx_thread_suspend_control_block = &heap_pool,
    .tx_thread_suspended_next = &byte_wait_thread, .tx_thread_suspended_previous = &byte_wait_thread };

ULONG queue_area[2][64] = { { 1 }, { 1 } };

TX_QUEUE rx_queue = { TX_QUEUE_ID, "rx_queue", 4, 16, 0, queue_area[0], &queue_wait1_thread,
    &tx_queue, &tx_queue };
TX_QUEUE tx_queue = { TX_QUEUE_ID, "tx_queue", 2, 32, 5, queue_area[1], 0, &rx_queue, &rx_queue };

TX_SEMAPHORE data_sem = { TX_SEMAPHORE_ID, "data_sem", 0, &sem_wait_thread, &spare_sem, &spare_sem };
TX_SEMAPHORE spare_sem = { TX_SEMAPHORE_ID, "spare_sem", 3, 0, &data_sem, &data_sem };

TX_MUTEX bus_mutex = { TX_MUTEX_ID, "bus_mutex", 2, &main_thread, &mutex_wait_thread, &log_mutex,
    &log_mutex };
TX_MUTEX log_mutex = { TX_MUTEX_ID, "log_mutex", 0, 0, 0, &bus_mutex, &bus_mutex };

TX_EVENT_FLAGS_GROUP io_events = { TX_EVENT_FLAGS_ID, "io_events", 0x12, &event_wait_thread,
    &power_events, &power_events };
TX_EVENT_FLAGS_GROUP power_events = { TX_EVENT_FLAGS_ID, "power_events", 0x80000001, 0, &io_events,
    &io_events };

/* Pool areas start with a zero byte, so gdb shows their start pointers with an empty string. */
UCHAR frame_area[10 * 64] = { [1] = 1 };
UCHAR packet_area[8 * 128] = { [1] = 1 };
UCHAR heap_area[4096] = { [1] = 1 };
UCHAR net_area[2048] = { [1] = 1 };

TX_BLOCK_POOL frame_pool = { TX_BLOCK_POOL_ID, "frame_pool", 0, 10, frame_area, sizeof(frame_area),
    64, &block_wait_thread, &packet_pool, &packet_pool };
TX_BLOCK_POOL packet_pool = { TX_BLOCK_POOL_ID, "packet_pool", 5, 8, packet_area,
    sizeof(packet_area), 128, 0, &frame_pool, &frame_pool };

TX_BYTE_POOL heap_pool = { TX_BYTE_POOL_ID, "heap_pool", 96, 7, heap_area, sizeof(heap_area),
    &byte_wait_thread, &net_pool, &net_pool };
TX_BYTE_POOL net_pool = { TX_BYTE_POOL_ID, "net_pool", 1500, 2, net_area, sizeof(net_area), 0,
    &heap_pool, &heap_pool };

TX_TIMER blink_timer = { TX_TIMER_ID, "blink_timer", { 25, 100, blink_timeout, 1 }, &watchdog_timer,
    &watchdog_timer };
TX_TIMER watchdog_timer = { TX_TIMER_ID, "watchdog_timer", { 0, 0, watchdog_timeout, 2 },
    &blink_timer, &blink_timer };

TX_THREAD *_tx_thread_created_ptr = &main_thread;
TX_THREAD *_tx_thread_current_ptr = &main_thread;
ULONG _tx_thread_system_state = 0;
TX_QUEUE *_tx_queue_created_ptr = &rx_queue;
TX_SEMAPHORE *_tx_semaphore_created_ptr = &data_sem;
TX_MUTEX *_tx_mutex_created_ptr = &bus_mutex;
TX_EVENT_FLAGS_GROUP *_tx_event_flags_created_ptr = &io_events;
TX_BLOCK_POOL *_tx_block_pool_created_ptr = &frame_pool;
TX_BYTE_POOL *_tx_byte_pool_created_ptr = &heap_pool;
TX_TIMER *_tx_timer_created_ptr = &blink_timer;

/* Trace buffer: byte i holds (i * 37 + 11) mod 256. */
#define T1(i) (UCHAR) ((i) * 37 + 11)
#define T4(i) T1(i), T1((i) + 1), T1((i) + 2), T1((i) + 3)
#define T16(i) T4(i), T4((i) + 4), T4((i) + 8), T4((i) + 12)
#define T64(i) T16(i), T16((i) + 16), T16((i) + 32), T16((i) + 48)
#define T256(i) T64(i), T64((i) + 64), T64((i) + 128), T64((i) + 192)
#define T1024(i) T256(i), T256((i) + 256), T256((i) + 512), T256((i) + 768)
#define TRACE_BUFFER_SIZE 4096

UCHAR trace_buffer[TRACE_BUFFER_SIZE] = {
    T1024(0), T1024(1024), T1024(2048), T1024(3072)
};
UCHAR *_tx_trace_header_ptr = trace_buffer;
UCHAR *_tx_trace_buffer_end_ptr = trace_buffer + TRACE_BUFFER_SIZE;

int main(void)
{
    return 0;
}
