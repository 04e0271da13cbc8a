/*
 * Runs the Flex mxmlc compiler from flexDirectory/bin on a main source file and echoes its error
 * output. It reports success only when the compiler exits with code 0; any exception is printed
 * and counts as failure.
 */
package torriza.compiler.library;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Flex {
	
	public static String flexDirectory = "flex";
	
	public static boolean compile(String source, String main) {
		
		try {
			
			String mxmlcDirectory = flexDirectory+"/bin";
			
			Runtime rt = Runtime.getRuntime();
			String cmd[] = {
				mxmlcDirectory+"/mxmlc.exe",
				"--show-actionscript-warnings=true",
				"--static-link-runtime-shared-libraries=true",
				"--strict=true",
				"--source-path="+source,
				main
			};
			Process p = rt.exec(cmd);
			
			InputStream err = p.getErrorStream();
			BufferedReader error = new BufferedReader ( new InputStreamReader(err));
			String line;
			// Error output is read until the compiler closes it, and only then does waitFor block
			// for the exit code.
			while ((line = error.readLine()) != null) {
				System.err.println(line);
			}
			error.close();
			
			p.waitFor();
			int exitValue = p.exitValue();
			p.destroy();
			
			if (exitValue == 0)
				return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
}
