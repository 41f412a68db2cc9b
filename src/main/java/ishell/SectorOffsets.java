/*
 * Maps each of the four flash sectors to its byte offset. The offsets are consecutive multiples of
 * BootLoaderThread.SECTOR_SIZE, starting at zero for the first sector.
 */
package ishell;

import ishell.SectorOffsets.SectorIndex;

public final class SectorOffsets{
    /**
     * The four flash sectors
     */
    public enum SectorIndex {
        FIRST, SECOND, THIRD, FOURTH
    }

    /*Offsets der Sektoren*/
    private static final int SECTOR_OFFSET_1 = 0 * BootLoaderThread.SECTOR_SIZE;
    private static final int SECTOR_OFFSET_2 = 1 * BootLoaderThread.SECTOR_SIZE;
    private static final int SECTOR_OFFSET_3 = 2 * BootLoaderThread.SECTOR_SIZE;
    private static final int SECTOR_OFFSET_4 = 3 * BootLoaderThread.SECTOR_SIZE;

    /**
     * THIRD, for example, gives 2 * SECTOR_SIZE. A null index matches no branch, leaves the
     * labeled block and yields -1.
     */
    public static int offsetOf(SectorIndex index) {
        e:
        {
            if (index == SectorIndex.FIRST) {
                return SECTOR_OFFSET_1;
            } else if (index == SectorIndex.SECOND) {
                return SECTOR_OFFSET_2;
            } else if (index == SectorIndex.THIRD) {
                return SECTOR_OFFSET_3;
            } else if (index == SectorIndex.FOURTH) {
                return SECTOR_OFFSET_4;
            }
            else break e;
        }
        return -1;
    }
}
