/*
 * Builds result in the constructor, one char at a time, by XORing each char's low byte with bits
 * taken from the key. The key position, phase, moves forward for each char, by step or by one
 * depending on that char's bit 1.
 */
package app.util;

public class ScrambledStringDecoder {
     private String result;
     int    step;
     int    phase = -1;
     String digits = "1234567890";
     char[] digitChars;
     char[] keyChars;
     private String key;

     public ScrambledStringDecoder(String input) {
         this(input, "1nceUp0nAThymeManyEonssAgoTherELivedAmanWh0K0uldNTEANUMSTRoreThan5LegsOfACha1rWith0utFaLLing0ffIt");
     }
     
     public ScrambledStringDecoder(String input, String key) {
        this.key = key;

        int keyLength = this.key.length();

        // pad the key with as many zero chars as it is long
        for (int i=0; i < keyLength ; i++)
           this.key += (char)0;

        
        result = "";
        input = input;
        keyChars = this.key.toCharArray();
        digitChars = digits.toCharArray();
        
        
        for (int i = 0; i < input.length() ; i++)
        {
           result += decodeChar(input.toCharArray()[i]);
        }
     }

     public final String getResult()
     {
         return result;
     }
     
     private char decodeChar(char c)
     {
         if (phase == -1)
         {
            phase = 3;
            step = 32;
         }

         if (step == 0)
            step = 32;
         
         // The 0x1D mask below never flips bit 1, so each output char keeps the bit that chose its
         // step.
         if ((((byte)c) & 2) != 0)
         {
            // Successive chars with bit 1 set move phase by 8, then 2, then 0, and then 8 again
            // once step resets from 0 to 32.
            step >>= 2;
            phase += step;
         }
         else
            phase++;
       
         // A zero char at this index, such as the zero padding, moves phase back by 73 before the
         // key is read.
         if (keyChars [ phase + (((byte)digitChars[phase % 10])) - ((byte)'0')] == 0)
            phase -= 73;
        
        return (char) (((byte)c) ^ (((byte)((((byte) keyChars[phase + ((byte)digitChars[phase % 10])])) ^ ((byte)digitChars[(phase + 7)%10])))&0x1D));
     }
}
