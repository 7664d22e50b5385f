/*
 * Builds a random six-character string from 64 symbols: uppercase letters, digits, lowercase
 * letters, underscore and hyphen.
 */
package com.cylatra.inapppurchase;

public class PayloadSource {

    public String getText(){

        String[] letters = {
                "A", "B", "C","D", "E", "F", "G", "H", "I", "J","K", "L", "M", "N", "O", "P", "Q", "R", "S", "T","U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4","5", "6", "7", "8", "9", "0", "a", "b", "c", "d","e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
                "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "_","-"};

        String shortBuffer = "";

        // Math.random() is below 1, so the scaled value truncates to an index from 0 to 63.
        for(int i=0;i<6;i++){
            String newString = letters[(int)(Math.random() * letters.length)];
            shortBuffer += newString;
        }

        return shortBuffer;
    }

}
