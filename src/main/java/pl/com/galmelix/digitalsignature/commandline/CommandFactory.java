/*
 * Turns a command text into a Command, returning null for null, empty or malformed text.
 */
package pl.com.galmelix.digitalsignature.commandline;

import java.io.File;
import java.util.ArrayList;

public class CommandFactory
{

    private CommandFactory() {
    }
    
    public static Command getCommand(String txt)
    {  
        Command result = null;
        if (txt != null && txt.length() > 0) {
            try {
                // The option is the text before the first space. In -xades "a.txt" "b.txt" the
                // option is -xades, and the loop then collects a.txt and b.txt, ignoring any text
                // outside quotes.
                String option = txt.substring(0, txt.indexOf(" "));
                String files = txt.substring(txt.indexOf(" ") + 1);
                File file;
                String fileName;
                ArrayList fileList = new ArrayList();
                // nazwy plików podane w cudzysłowach
                while (files.indexOf("\"") >= 0) {
                    int x = files.indexOf("\"");
                    x++;
                    int y = files.indexOf("\"", x);
                    fileName = files.substring(x, y);
                    file = new File(fileName);
                    fileList.add(file);
                    files = files.substring(y + 1);
                }
                result = new Command(option, (File[]) fileList.toArray(new File[fileList.size()]));
            } catch (Exception ex) {
                // A missing space, an unmatched quote or a rejected option ends up here as null.
                result = null;
            }
        }
        return result;
    }
    
}
