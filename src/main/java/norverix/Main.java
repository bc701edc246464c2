/*
 * Entry point that starts the update-and-launch sequence by constructing NorveRix.
 */
package norverix;

import java.io.IOException;
import java.net.MalformedURLException;

public class Main {

	public static void main(String[] args) throws MalformedURLException, IOException {
		 new NorveRix();
	}

}
