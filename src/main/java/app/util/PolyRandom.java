/*
 * Produces pseudo-random numbers from a shift register with XOR feedback, drawing again until a
 * value falls in range. setRange picks the register width, taps and mask from parameterTable
 * through rowIndex, and seeds the register. Each next() call shifts the register, possibly several
 * times, and returns the first state below high + 1, minus one.
 */
package app.util;

public class PolyRandom
{
    private long state;
    private long mask;
    private long tap1;
    private int shift1;
    private long tap2;
    private int shift2;
    private long seed;
    private long range;
    private long lastValue;
    
    /**
     * Each row gives shift1, tap1, shift2, tap2 and mask for one register width, and each tap's
     * shift moves that bit down to bit 0.
     */
    private static long[][] parameterTable = {
    
         {0,1,2,4,    7}, /* 3  bits  7 */
         {0,1,3,8,   15}, /* 4  bits  15 */
         {1,2,4,16,  31}, /* 5  bits  31 */
         {0,1,5,32,  63}, /* 6  bits  63 */
         {0,1,6,64, 127}, /* 7  bits  127 */
         {3,8,8,256, 511}, /* 8  bits  511 */
         {2,4,9,512, 1023}, /* 9  bits  1023 */
         {1,2,10,1024,2047}, /* 10 bits  2047 */
         {0,1,14,16384, 32767} /* 15 bits 32767 */ };
    
    /**
     * Indexed by the bit count from setRange, giving the parameterTable row to use.
     */
    private static final int [] rowIndex = {
          0,  0,  0,  0, 
          1,
          2,
          3,
          4,
          5,  5,
          6,
          7,
          8,  8,  8,  8,
          8  };
    
    public PolyRandom(long low, long high)
    {
        setRange(low,high);
    }

    public final void setRange(long low, long high)
    {   
         // Only high sets the range; low is just the starting register state, which the end of
         // this method makes non-zero.
         range = high + 1;
         
         state = low;
         
         mask = 0;
         tap1 = 0;
         shift1 = 0;
         tap2 = 0;
         shift2 = 0;
         
         seed = 0;
         lastValue = 0;
          
         int bits=1;
         long testRange=1;
          
         // Worked example: high 9 makes range 10, the loop stops at testRange 16 with bits 5, and
         // rowIndex[5] picks row 2, a register with mask 31.
         while (testRange < range)
         {
              bits++;
              testRange <<= 1;
              mask = (mask << 1) | 1;
         }
          
        if (bits > rowIndex.length) throw new RuntimeException("TSPolyRand range is TOO BIG!! Max is 16 bits");
         
        lastValue &= mask;
        
        if (bits < 3) bits=3;

        int row = rowIndex[bits];
         
        shift1 = (int) parameterTable[row][0];
        tap1= parameterTable[row][1];
        shift2 = (int) parameterTable[row][2];
        tap2= parameterTable[row][3];
        mask= parameterTable[row][4];
        // A register of all zeros would stay zero, and next() would return -1 forever.
        if ((state & mask) == 0) state = 1;
     }

     public final long next()
     {
        long curBit;
        long nextValue = range + 1;

        while (nextValue >= range)
        {
            curBit = ((state&tap1) >> shift1) ^
                    ((state&tap2) >> shift2) ^ 0;

            nextValue = (((state << 1)&mask) | curBit);

            state = nextValue;

            if (nextValue != lastValue) nextValue ^= lastValue;
        }

        // States are never 0, so results run from 0 to high - 1.
        return nextValue - 1;
     }
}
