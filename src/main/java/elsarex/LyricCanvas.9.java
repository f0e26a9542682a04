package elsarex;

public final class LyricCanvas extends RotatableCanvas implements Runnable {
		public static int frameStep = 1;
		private int checksum = 0;
		private int frameCount = 0;
		private int newChar = 0;
		private long timeoutMs = 1000L;
		public static int frameDelay = 500;
		private byte[] buffer2;
		private Thread worker =  new Thread(this);
		private boolean dirty;
		private ElsaRex elsaRex;
		private int cellSpacing;

		private static int parseDecimal(char[] arr, int offset, int len) {
			int num = 0;
			for (int i = offset; i < len; i++) {
				num = num * 10 + (arr[i] - '0');
			}
			return num;
		}

		private static int parseHex(char[] arr, int offset, int len) {
	        int num = 0;
	        // The len argument is an end index, not a count. Other characters count as a zero
	        // digit, so "1f" gives 31.
	        for (int i = offset; i < len; i++) {
	            num <<= 4;
	            if (arr[i] >= '0' && arr[i] <= '9') {
	                num += arr[i] - '0';
	            }
	            else if (arr[i] >= 'a' && arr[i] <= 'f') {
	                num += (arr[i] - 'a') + 10;
	            }
	            else if (arr[i] >= 'A' && arr[i] <= 'F') {
	                num += (arr[i] - 'A') + 10;
	            }
	        }
	        return num;
	    }

	    // Combines a running sum and product of all characters (folded modulo frameStep)
	    // while scrambling the character copies and updating the running checksum field.
	    public final String computeChecksum(String[] strings) {
	        boolean encode = false;
	        long sum2 = 0;
	        long multiplier = 1;
	        int c;
	        for (int s = 0; s < strings.length; s++) {
	            if ((strings[s] == null) || (strings[s].length() == 0)) {
	                continue;
	            }
	            String encodedValue = strings[s].replace((char)frameCount, (char)newChar);
	            checksum += encodedValue.charAt(0);
	            char[] charArray = encodedValue.toCharArray();
	            for (int i = 0; i < charArray.length; i++) {
	                // Adding and then subtracting timeoutMs cancels out, so sum2 becomes (sum2 +
	                // c) % frameStep; with frameStep 10, sum2 7 and c 5 it becomes 2.
	                long shifted = sum2 + timeoutMs;
	                c = charArray[i];
	                // Characters at or below half of frameStep are reflected, so with frameStep 10
	                // a value of 3 counts as 7.
	                if (c <= frameStep / 2) {
	                    c = frameStep - c;
	                }
	                sum2 = (shifted + c - timeoutMs) % frameStep;
	                multiplier = multiplier * c % frameStep;
	                int delta = c + checksum;
	                checksum += delta;
	                charArray[i] += (char)delta;
	                encode = true;
	            }
	        }
	        long checkSum = 0;
	        if (encode) {
	            // When every string is null or empty, the result is "0".
	            checkSum = sum2 + multiplier + sum2 * multiplier;
	        }
	        return String.valueOf(checkSum);
	    }

		static ElsaRex getElsaRex(LyricCanvas instance) {
			return instance.elsaRex;
		}

		// Gives access to the superclass implementation of mapValue.
		private int superMapValue(int value) {
			return super.mapValue(value);
		}
	}
