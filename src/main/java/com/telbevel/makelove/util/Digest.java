/*
 * Computes a 128-bit hash of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 * digest resets the four state words, and padMessage packs the bytes into little-endian 32-bit
 * words with a 0x80 end marker and the bit length. Each 16-word block then goes through
 * processBlock's 64 steps, and wordToHex prints the state words low byte first. The state lives in
 * the fields of one shared instance, so each digest call overwrites what the previous one left.
 */
package com.telbevel.makelove.util;

import java.nio.charset.StandardCharsets;

public class Digest {
    private static Digest instance;
    private final int initA = 0x67452301;
    private final int initB = 0xEFCDAB89;
    private final int initC = 0x98BADCFE;
    private final int initD = 0x10325476;
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;

    /**
     * One additive constant per step of processBlock, indexed by step 0 to 63; shiftAmounts below
     * gives the matching left-rotation per step.
     */
    private final int[] roundConstants = {
            -680876936, -389564586, 606105819, -1044525330, -176418897, 1200080426,
            -1473231341, -45705983, 1770035416, -1958414417, -42063, -1990404162,
            1804603682, -40341101, -1502002290, 1236535329, -165796510, -1069501632,
            643717713, -373897302, -701558691, 38016083, -660478335, -405537848,
            568446438, -1019803690, -187363961, 1163531501, -1444681467, -51403784,
            1735328473, -1926607734, -378558, -2022574463, 1839030562, -35309556,
            -1530992060, 1272893353, -155497632, -1094730640, 681279174, -358537222,
            -722521979, 76029189, -640364487, -421815835, 530742520, -995338651,
            -198630844, 1126891415, -1416354905, -57434055, 1700485571, -1894986606,
            -1051523, -2054922799, 1873313359, -30611744, -1560198380, 1309151649,
            -145523070, -1120210379, 718787259, -343485551
    };
    private final int[] shiftAmounts = {
            7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
            5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
            4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
            6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
    };

    private Digest() {
    }

    private void resetState() {
        this.stateA = initA;
        this.stateB = initB;
        this.stateC = initC;
        this.stateD = initD;
    }

    private int rotateLeft(int value, int shift) {
        return (value << shift) | (value >>> (32 - shift));
    }

    /**
     * Runs four rounds of 16 steps, each round with its own mixing of b, c and d and its own word
     * order. For example, g is (5*16+1)%16 = 1 at i = 16, (3*32+5)%16 = 5 at i = 32, and (7*48)%16
     * = 0 at i = 48. Each step shifts d, c, b into a, d, c and puts the new value in b. The sums
     * at the end wrap modulo 2^32, as Java int addition does.
     */
    private void processBlock(int[] block) {
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        int i;

        for (i = 0; i < 64; i++) {
            int f;
            int g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) % 16;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) % 16;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) % 16;
            }

            int temp = d;
            d = c;
            c = b;
            b = (rotateLeft((f + a + roundConstants[i] + block[g]), shiftAmounts[i])) + b;
            a = temp;
        }

        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
    }

    /**
     * Rounds up to whole 64-byte blocks with room for the end byte and an 8-byte length:
     * ((n+8)/64+1)*16 words. n = 3 ("abc") and n = 55 each give 16 words (one block), while n = 56
     * gives 32.
     */
    private int[] padMessage(String message) {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        int originalLength = bytes.length;
        int paddedLength = ((originalLength + 8) / 64 + 1) * 16;
        int[] paddedMessage = new int[paddedLength];

        int i;
        for (i = 0; i < paddedLength; i++) {
            paddedMessage[i] = 0;
        }

        for (i = 0; i < originalLength; i++) {
            // Byte i goes into word i/4 at bit offset 8*(i%4), so "abc" leaves word 0 as
            // 0x00636261.
            paddedMessage[i >> 2] |= (bytes[i] & 0xFF) << ((i % 4) * 8);
        }

        // After the loop i equals n, so the marker sits right after the last byte; for "abc", word
        // 0 becomes 0x80636261.
        paddedMessage[i >> 2] |= 0x80 << ((i % 4) * 8);
        // The bit count (24 for "abc") goes in the second-to-last word; the last word stays zero.
        paddedMessage[paddedLength - 2] = originalLength * 8;
        return paddedMessage;
    }

    public String digest(String input) {
        resetState();
        int[] paddedInput = padMessage(input);

        for (int chunk = 0; chunk < paddedInput.length / 16; chunk++) {
            int[] block = new int[16];
            for (int j = 0; j < 16; j++) {
                block[j] = paddedInput[chunk * 16 + j];
            }
            processBlock(block);
        }

        return wordToHex(stateA) + wordToHex(stateB) + wordToHex(stateC) + wordToHex(stateD);
    }

    /**
     * Prints the four bytes low byte first, two hex digits each, with "%2s" padding a lone digit
     * by a space that replace turns into 0. So 0x67452301 becomes "01234567", and & 0xFF keeps
     * negative words in range, so 0xEFCDAB89 becomes "89abcdef".
     */
    private String wordToHex(int word) {
        String hex = "";
        for (int i = 0; i < 4; i++) {
            hex += String.format("%2s", Integer.toHexString((word >> (i * 8)) % 256 & 0xFF)).replace(' ', '0');
        }
        return hex;
    }

    /**
     * Created on the first call and returned unchanged by every later call.
     */
    public static Digest getInstance() {
        if (instance == null) {
            instance = new Digest();
        }
        return instance;
    }
}
