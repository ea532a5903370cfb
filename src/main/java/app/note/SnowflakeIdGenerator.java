/*
 * Produces 64-bit ids that grow with time by packing, from high bits to low, the milliseconds
 * since a fixed start time, a 5-bit data center id, a 5-bit worker id and a 12-bit counter for ids
 * made within one millisecond. getInstance lazily builds one shared generator with data center 2
 * and worker 3. nextId is synchronized, so the counter and the last timestamp change together
 * across threads.
 */
package app.note;

public class SnowflakeIdGenerator {

    private static SnowflakeIdGenerator instance = null;

    public static synchronized SnowflakeIdGenerator getInstance() {
        if (instance == null) {
            // Every caller of getInstance gets data center 2 and worker 3, so its ids differ from
            // another generator's only if that one uses a different pair.
            instance = new SnowflakeIdGenerator(2, 3);
        }
        return instance;
    }

    // ==============================Fields===========================================
    /** 开始时间截 */
    private final long twepoch = 1480166465631L;

    /** 机器id所占的位数 */
    private final long workerIdBits = 5L;

    /** 数据标识id所占的位数 */
    private final long dataCenterIdBits = 5L;

    /** 支持的最大机器id，结果是31 (这个移位算法可以很快的计算出几位二进制数所能表示的最大十进制数) */
    private long maxWorkerId = -1L ^ (-1L << workerIdBits);

    /** 支持的最大数据标识id，结果是31 */
    private long maxDataCenterId = -1L ^ (-1L << dataCenterIdBits);

    /** 序列在id中占的位数 */
    private final long sequenceBits = 12L;

    /** 机器ID向左移12位 */
    private final long workerIdShift = sequenceBits;

    /** 数据标识id向左移17位(12+5) */
    private final long dataCenterIdShift = sequenceBits + workerIdBits;

    /** 时间截向左移22位(5+5+12) */
    private final long timestampLeftShift = sequenceBits + workerIdBits + dataCenterIdBits;

    /** 生成序列的掩码，这里为4095 (0b111111111111=0xfff=4095) */
    private final long sequenceMask = -1L ^ (-1L << sequenceBits);

    /** 工作机器ID(0~31) */
    private long workerId;

    /** 数据中心ID(0~31) */
    private long dataCenterId;

    /** 毫秒内序列(0~4095) */
    private long sequence = 0L;

    /** 上次生成ID的时间截 */
    private long lastTimestamp = -1L;

    // ==============================Constructors=====================================

    /**
     * @param dataCenterId 数据中心ID (0~31)
     * @param workerId 工作ID (0~31)
     */
    public SnowflakeIdGenerator(long dataCenterId, long workerId) {
        // Both ids must fit their 5-bit fields, so the valid range is 0 to 31; larger values would
        // spill into neighbouring fields.
        if (dataCenterId > maxDataCenterId || dataCenterId < 0) {
            throw new IllegalArgumentException(
                    "datacenterId can't be greater than MAX_DATACENTER_NUM or less than 0");
        }
        if (workerId > maxWorkerId || workerId < 0) {
            throw new IllegalArgumentException("machineId can't be greater than MAX_MACHINE_NUM or less than 0");
        }
        this.dataCenterId = dataCenterId;
        this.workerId = workerId;
    }

    // ==============================Methods==========================================

    /** @return 以毫秒为单位的当前时间 */
    private long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return 当前时间戳
     */
    private long tilNextMillis() {
        long timestamp = currentTimeMillis();
        // Busy-waits on the clock until it passes lastTimestamp, so the calling thread spins
        // rather than sleeps.
        while (timestamp <= lastTimestamp) {
            timestamp = currentTimeMillis();
        }
        return timestamp;
    }

    /** @return 下一个ID */
    public synchronized long nextId() {
        long timestamp = currentTimeMillis();
        // If the clock went backwards, an id here could repeat an earlier one, so the call fails
        // instead.
        if (timestamp < lastTimestamp) {
            throw new RuntimeException("Clock moved backwards.  Refusing to generate id");
        }

        if (timestamp == lastTimestamp) {
            // 当前毫秒内，则+1
            sequence = (sequence + 1) & sequenceMask;
            // The mask wraps the counter to 0 once it has passed 4095 (4095 + 1 = 4096, and 4096 &
            // 4095 = 0), meaning all 4096 values for this millisecond are used.
            if (sequence == 0) {
                // 当前毫秒内计数满了，则等待下一毫秒
                timestamp = tilNextMillis();
            }
        } else {
            // 不同毫秒内，序列号置为0
            sequence = 0L;
        }

        // Stored before composing so the next call compares against this millisecond. Example:
        // timestamp = twepoch + 1 and sequence 0 gives (1 << 22) | (2 << 17) | (3 << 12) = 4194304
        // + 262144 + 12288 = 4468736.
        lastTimestamp = timestamp;

        // 组合生成id
        return ((timestamp - twepoch) << timestampLeftShift)
                | (dataCenterId << dataCenterIdShift)
                | (workerId << workerIdShift)
                | sequence;
    }
}
