/*
 * Launches a program from the command line. Given an install directory and a verification
 * argument, it writes the argument into a uniquely named ini file under config\ini, then starts
 * bin\ixsalor.exe. getUID builds the file name from the shared Random and the current time.
 */
package pl.com.ixsalor.commandline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Random;

public class IxsalorMain {

    private static Random rnd = new Random();

    private static String getUID() {
        StringBuffer result = new StringBuffer();
        String tmp = null;

        tmp = Long.toHexString(rnd.nextLong());
        // Left-pads the random part to exactly 16 hex digits so the later split offsets line up.
        while (tmp.length() < 16)
            tmp = new StringBuffer("0").append(tmp).toString();
        // The prefix is 1 to 16 hex digits, so tmp is 17 to 32 long here, and the padding below
        // makes it exactly 32.
        tmp = new StringBuffer(Long.toHexString(System.currentTimeMillis() * rnd.nextLong())).append(tmp).toString();
        while (tmp.length() < 32)
            tmp = new StringBuffer("0").append(tmp).toString();

        result.append(tmp.substring(0, 8));
        result.append("-");
        result.append(tmp.substring(8, 12));
        result.append("-");
        result.append(tmp.substring(12, 16));
        result.append("-");
        result.append(tmp.substring(16, 20));
        result.append("-");
        // With 32 digits, the groups come out as 8-4-4-4-12.
        result.append(tmp.substring(20));

        return result.toString();
    }

    /**
     * Usage: IxsalorMain &lt;install dir&gt; &lt;verification argument&gt;
     *
     * Writes the verification argument to a new ini file under the install
     * directory and starts ixsalor.exe from its bin directory.
     */
    public static void main(String[] args) {
        try {
            // With any other argument count, nothing happens.
            if ((args != null) && (args.length == 2)) {
                String pathINI = new StringBuffer(String.valueOf(args[0])).append("\\config\\ini\\").toString();
                String pathBIN = new StringBuffer(String.valueOf(args[0])).append("\\bin\\").toString();
                File dir = new File(pathINI);
                dir.mkdirs();
                File iniFile = new File(new StringBuffer(pathINI).append( getUID() ).append(".ini").toString());
                PrintStream out = new PrintStream(new FileOutputStream(iniFile));
                // The file holds one line, such as -verification "abc".
                out.print("-verification ");
                out.print("\"");
                out.print(args[1]);
                out.print("\"");
                out.close();
                // array form keeps an install path with spaces as a single executable path
                Runtime.getRuntime().exec(new String[] { new StringBuffer(pathBIN).append("ixsalor.exe").toString() });


            }
        } catch(Exception e) {
            // Any failure, including an unwritable directory, is only printed and is never
            // rethrown.
            e.printStackTrace();
        }
    }
}
