/*
 * Returns the received and transmitted byte counters for one network interface from /proc/net/dev.
 */
package app.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NetStatsReader {
    /**
     * Result is {rx bytes, tx bytes}. It stays {0, 0} when the file cannot be read or no line
     * matches.
     */
    public static long[] readTrafficBytes(String iface_name) {
        long[] bytes = new long[2];
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/dev"));
            String current;
            while ((current = reader.readLine()) != null) {
                // Substring match, and the first matching line wins, so a name contained in
                // another interface's name can pick that line instead.
                if (current.contains(iface_name)) {
                    line = current;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (line == null || line.equals("")) {
            return bytes;
        }

        int count = 0;
        final int TOTAL_OFFSET = 16;  //eth0: 3967331125 3224192    0    0    0   0   0     0 48238832  316976    0    0    0    0    0     0

        String substrs[] = new String[TOTAL_OFFSET];

        // Drops the "eth0:" label. Whitespace after the colon is then removed by skipping empty
        // tokens.
        String result = line.substring(line.indexOf(':') + 1, line.length());

        // Columns are padded with several spaces, so splitting on one space yields empty tokens,
        // which the loop skips.
        String[] fields = result.split("\\ ");

        for (int i = 0; i < fields.length; i++) {
            if (fields[i].length() > 0) {
                if (count > TOTAL_OFFSET) break;
                substrs[count] = fields[i];
                ++count;
            }
        }

        // Field 0 is received bytes and field 8 is transmitted bytes. For the sample line above,
        // rx is 3967331125 and tx is 48238832.
        bytes[0] = Long.parseLong(substrs[0]);
        bytes[1] = Long.parseLong(substrs[8]);
        return bytes;
    }
}
