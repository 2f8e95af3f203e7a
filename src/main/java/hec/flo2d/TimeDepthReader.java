/*
 * Reads a depth profile file in which a line holding only an hour is followed by rows of id and
 * depth, and returns each row as one "hour id depth" line, the form GenerateArrivalDepthGrids
 * parses. The hour read last is kept in HR and put in front of each following row. setInputStream
 * must be called before readLine, and it resets the parsing state.
 */
package hec.flo2d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TimeDepthReader {
	
	
	InputStream mInputStream = null;
	BufferedReader mBufferedReader = null;
	
	public void setInputStream(InputStream stream) {
		mInputStream = stream;
		mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream)); 
		lineCnt = 0;
		firstLine = true;
		HR = "";
	}
	
	int lineCnt = 0;
	boolean firstLine = true;
	String HR = "";
	/**
	 * Returns null at end of input and also at a blank line, so a blank line ends reading for
	 * callers. The first line must hold a single token. An hour line is read together with the row
	 * after it, and that row is returned.
	 */
	public String readLine() throws IOException {	
		if (mInputStream == null) 
			throw new IOException("Invalid Input Stream - value is NULL");

		String line = null;

		if ((line = mBufferedReader.readLine()) == null) {					
			return null;
		}
		
		String tokens[] = line.trim().split("\\s+");
		
		if (tokens == null || tokens.length == 0)
			throw new IOException("An invalid line was found in the depth profiles file at line " + lineCnt + ".");
		
		if (firstLine && tokens.length > 1) {
			throw new IOException("An unexpected number of columns was found in the depth profiles file at line " + lineCnt + "." );
		}
		firstLine = false;
		
		if (tokens[0] == null || tokens[0].equals(""))
			return null;
			
		if (tokens.length == 1) {
			try {
				Double.valueOf(tokens[0]);
			}
			catch (NumberFormatException e) {
				throw new IOException("Invalid Hour value encountered in depth profiles file.");
			}
			
			HR = tokens[0];	
			
			if ((line = mBufferedReader.readLine()) == null) 
				throw new IOException("Invalid File State - Unexpected EOF found");
			
			// lineCnt counts only rows read after hour lines, and that count is what the error
			// messages report.
			lineCnt++;
			tokens = line.trim().split("\\s+"); 
			if (tokens.length < 2)
				throw new IOException("An unexpected number of columns was found in the depth profiles file at line " + lineCnt + ".");
		}
		
		// Rows after an hour line carry the last hour seen.
		return HR + " " + tokens[0] + " " + tokens[1];
	}
	
	public void close() throws IOException {
		if (mBufferedReader != null)
			mBufferedReader.close();
	}
}
