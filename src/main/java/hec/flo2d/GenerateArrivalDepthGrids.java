/*
 * Turns a time-depth profile and a table of cell locations into three binary raster grids: arrival
 * time, maximum depth and time spent at or above a depth threshold. call reads every record once
 * through GetATMaxDictionaryInterp, which fills three id-keyed maps. It then passes each map, with
 * the location map, to makeGrids, which lays the ids onto a regular grid and writes a float file
 * plus a .hdr text header. The setters must run before call or run, since call takes its file
 * names and threshold from the fields they set. An optional ProgressMonitor is updated between
 * stages, and its cancel flag ends the work early.
 */
package hec.flo2d;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ProgressMonitor;

import rma.util.RMAIO;

public class GenerateArrivalDepthGrids implements Callable<Object>, Runnable{

	/**
	 * May be null; every use in call is guarded, and without a monitor the run never checks for
	 * cancellation.
	 */
	ProgressMonitor mProgressMonitor = null;
	
	public GenerateArrivalDepthGrids(ProgressMonitor pm) {		
		mProgressMonitor = pm;
	}
	
	/**
	 * Reads records of hour, id and depth until the reader returns null, and fills the three
	 * caller-supplied maps with the peak depth per id, an arrival hour for each id that ever
	 * reaches userDefinedDepth, and the total hours at or above that depth. Threshold crossings
	 * are found by linear interpolation between consecutive records of the same id, so each id's
	 * records are taken to come in rising hour order.
	 */
	public void GetATMaxDictionaryInterp(TimeDepthReader timeDepReader,
			double						  userDefinedDepth, 
			Map<Integer,Double>			ID_ATHour,
			Map<Integer,Double>			ID_MaxDepth,
			Map<Integer,Double>			ID_Duration) throws IOException {
		
		// Last hour and depth seen per id; they mark the start of the interval that ends at the
		// current record.
		Map<Integer, Double> ID_LastDurHr  = new HashMap<Integer, Double>();
		Map<Integer, Double> ID_LastDurDep = new HashMap<Integer, Double>();
		
		// Post holds the first record of an id at or above the threshold, and Pre holds the latest
		// record below it seen before that; the arrival hour is interpolated between the two.
		Map<Integer, Double> ID_PostHour   = new HashMap<Integer, Double>();
		Map<Integer, Double> ID_PostDep    = new HashMap<Integer, Double>();
		Map<Integer, Double> ID_PreHour    = new HashMap<Integer, Double>();
		Map<Integer, Double> ID_PreDep     = new HashMap<Integer, Double>();
		
		String line = "";
		while ((line = timeDepReader.readLine()) != null) {
			String[] tokens = line.trim().split("\\s+");
			int id = Integer.valueOf(tokens[1]);
			double hr 		= Double.valueOf(tokens[0]);
			double depth	= Double.valueOf(tokens[2]);

			//************
			// maximum depth
			//************
			if (ID_MaxDepth.get(id) == null) {
				ID_MaxDepth.put(id, depth);
			} else if (depth > ID_MaxDepth.get(id)) {
				ID_MaxDepth.put(id, depth);
			}

			//************
			// duration
			//************
			double lastTimeStep = 0;
			double lastDepth    = 0;

			if (ID_LastDurHr.get(id) != null)
				lastTimeStep = ID_LastDurHr.get(id);

			if (ID_LastDurDep.get(id) != null)
				lastDepth = ID_LastDurDep.get(id);

			double duration = 0.0;
			// If the previous record was also at or above the threshold, the whole interval
			// counts; otherwise the depth rose through it. Example: with threshold 1.0, a previous
			// record at hour 2 with depth 0.5 and a current record at hour 4 with depth 1.5, the
			// crossing hour is 2/1.0*0.5+2 = 3, so 1 hour is added.
			if (depth >= userDefinedDepth && depth > 0.0) {
				if (lastDepth >= userDefinedDepth) {
					duration = hr - lastTimeStep;
				} 
				else {
					double userDefHr = (hr - lastTimeStep)/(depth - lastDepth) * (userDefinedDepth - lastDepth) + lastTimeStep;
					duration = hr - userDefHr;
				}
			} 
			else if (depth > 0.0 && !(lastDepth < userDefinedDepth)) {
				double userDefHr = (hr - lastTimeStep)/(depth - lastDepth) * (userDefinedDepth - lastDepth) + lastTimeStep;
				duration = userDefHr - lastTimeStep;
			} 
			
			if (duration <  0.0) {
				System.out.println("Duration less than zero.");
			}
			// Durations accumulate per id across all time steps; the first step of an id is measured
			// from hour 0 at depth 0, where lastTimeStep and lastDepth start.
			if (ID_Duration.get(id) == null) {
				ID_Duration.put(id, duration);
			} else 
				ID_Duration.put(id, ID_Duration.get(id) + duration );
			
			ID_LastDurDep.put(id, depth);
			ID_LastDurHr.put(id, hr);

			//************
			// arrival time
			//************
			if (depth >= userDefinedDepth) {
				if (ID_PostHour.get(id) == null) {
					ID_PostHour.put(id,hr);
					ID_PostDep.put(id, depth);
				} 
				else {
					// A record replaces the stored one only when it has both an earlier hour and a
					// smaller depth; with records in hour order, the first qualifying record
					// stays.
					if (hr < ID_PostHour.get(id) && depth < ID_PostDep.get(id)) {
						ID_PostHour.put(id, hr);
						ID_PostDep.put(id, depth);
					}
				}
			} else { //depth < userDefinedDepth
				// Once an id has a Post record, later dry records are ignored, so Pre stays the
				// last dry record before arrival.
				if (ID_PostHour.get(id) == null) {      //null is the same as depth < userDefinedDepth equal false
					if (ID_PreHour.get(id) == null) {
						ID_PreHour.put(id, hr);
						ID_PreDep.put(id, depth);
					} 
					else {
						if (hr > ID_PreHour.get(id)) {
							ID_PreHour.put(id, hr);
							ID_PreDep.put(id, depth);
						}
					}
				}
			}
		}

		// Only ids that reached the threshold get an arrival hour; the others stay absent and
		// become no-data cells in the grid.
		Iterator<Integer> idKeyIter = ID_PostHour.keySet().iterator();
		while (idKeyIter.hasNext()) {
			int key = idKeyIter.next();
			double preHour = 0.0;
			double preDepth = 0.0;

			if (ID_PreHour.get(key) == null)
				preHour = 0.0;
			else
				preHour = ID_PreHour.get(key);
			if (ID_PreDep.get(key) == null)
				preDepth = 0.0;
			else
				preDepth = ID_PreDep.get(key);

			// An id that is already at or above the threshold on its first record has no Pre
			// record and gets arrival hour 0. Otherwise, with threshold 1.0, Pre at hour 2 with
			// depth 0.5 and Post at hour 3 with depth 1.5 give 2 + 1*0.5/1.0 = 2.5. Because the
			// Pre depth is below the threshold and the Post depth at or above it, dd is positive.
			if (ID_PreHour.get(key) == null) {
				ID_ATHour.put(key, 0.0);
			} else {		
				double dh = (ID_PostHour.get(key) - preHour);
				double dd = (ID_PostDep.get(key) - preDepth) ;
				
				double AT = preHour + (dh * (userDefinedDepth - preDepth) / dd);

				ID_ATHour.put(key, AT);
			}

		}
	}
	
	/**
	 * Places each id's value from ID_Var onto a regular grid built from the point locations and
	 * writes the header beside outputFile. It then writes the grid as big-endian floats, top row
	 * first and west to east within a row. NaN values, values that are keys of UNDEF_VALUES and
	 * cells with no value all become NO_DATA_VALUE.
	 */
	public void makeGrids(Map<Integer,Point2D> xyMap,
			Map<Integer, Double>  ID_Var,
			File outputFile,
			Map <Double, Double> UNDEF_VALUES) throws IOException {
		// The bounds and the lists of distinct x and y coordinates set the grid's extent and size;
		// coordinates count as distinct only when they differ exactly.
		double xMin=0f, yMin=0f, xMax=0f, yMax=0f;
		List<Double> xList = new ArrayList<Double>();
		List<Double> yList = new ArrayList<Double>();
		Iterator<Integer> idKeyIter = xyMap.keySet().iterator();
		boolean FirstID = true;
		while (idKeyIter.hasNext()) {
			int key = idKeyIter.next();
			Point2D point = xyMap.get(key);
			if (FirstID) {
				xMin = point.getX();
				xMax = point.getX();
				yMin = point.getY();
				yMax = point.getY();
				FirstID = false;
			} else {
				if (point.getX() < xMin) xMin = point.getX(); 
				if (point.getX() > xMax) xMax = point.getX();
				if (point.getY() < yMin) yMin = point.getY();
				if (point.getY() > yMax) yMax = point.getY();
			}
			if (!xList.contains(point.getX()))
				xList.add(point.getX());
			if (!yList.contains(point.getY()))
				yList.add(point.getY());
		}

		// Cell size comes from the x spacing alone and is reused for rows, so points are taken to
		// lie on a square lattice. Example: distinct x values 0, 10 and 20 give cellsize 10 and an
		// origin x of -5.
		double cellsize = (xMax - xMin)/(xList.size() - 1);
		// The origin is shifted half a cell left and down so cell centers sit on the x and y values.
		Point2D origin = new Point2D.Double(xMin - cellsize/2.0, yMin - cellsize/2.0);

		String path = outputFile.getAbsolutePath();
		String hdrFile = path;
		// Replaces the text after the last dot of the path with .hdr, or appends .hdr when the
		// path has no dot.
		int idx = path.lastIndexOf(".");
		if (idx >= 0)
			hdrFile = path.substring(0, idx);

		hdrFile = hdrFile + ".hdr";

		int numColumns = xList.size();
		int numRows = yList.size();

		writeHeader(new File(hdrFile), origin, numColumns, numRows, cellsize);

		Iterator<Integer> idVarKeyIter = ID_Var.keySet().iterator();
		// Initialize grid with the no-data value for sparse array
		
		float data[][] = new float[numColumns][numRows];
		
		// The array is indexed [column][row], and filling it with NO_DATA_VALUE leaves every cell
		// without an id as no-data.
		for (int i = 0; i < numColumns; i++) {
			Arrays.fill(data[i], NO_DATA_VALUE);
		}
		
		while (idVarKeyIter.hasNext()) {
			int idVarKey = idVarKeyIter.next();
			
			Point2D pd = null;
			if ((pd = xyMap.get(idVarKey)) != null) {
				// Columns count from the west edge and rows from the north edge, so row 0 is the
				// top. Example: with cellsize 10, xMin 0 and yMax 50, the point (20, 30) lands at
				// column 2, row 2.
				int col = (int) Math.round(Math.abs(pd.getX() - xMin) / cellsize);
				int row = (int) Math.round(Math.abs(yMax - pd.getY()) / cellsize);
				
				Double d = ID_Var.get(idVarKey);
				
				float f;
				// UNDEF_VALUES is used as a set, and only its keys matter.
				if (d.isNaN() || UNDEF_VALUES.get(d.doubleValue()) != null) {
					f = NO_DATA_VALUE;
				}
				else {
					f = d.floatValue();
				}
				data[col][row] = f;
			}
		}
		
		try {
			File parentDir = outputFile.getAbsoluteFile().getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			// Any exception while writing the grid is logged and rethrown to the caller.
			FileOutputStream fos = new FileOutputStream(outputFile);
			DataOutputStream dos = new DataOutputStream(fos);
			for (int r = 0; r < numRows; r++) {
				for (int c = 0; c < numColumns; c++) {
					dos.writeFloat(data[c][r]);
				}
			}
			dos.close();
		} catch (Exception ex) {
			Logger.getLogger(GenerateArrivalDepthGrids.class.getName()).log(Level.SEVERE, null, ex);
			throw ex;
		}
	}
	
	/**
	 * Written both into grid cells and into the header's NODATA_value line; in the float grid the
	 * int widens to -9.0f.
	 */
	private int NO_DATA_VALUE = -9;
	/**
	 * Writes the six-line text header: column and row counts, cell size, the lower-left corner of
	 * the grid and the no-data value.
	 */
	private void writeHeader(File f, Point2D origin, int numColumns, int numRows, double cellsize) throws IOException {
		try {
			File parentDir = f.getParentFile();
			if (!parentDir.exists())
				parentDir.mkdirs();
			BufferedWriter writer = new BufferedWriter(new FileWriter(f));
			writer.write("ncols " + numColumns + "\n");
			writer.write("nrows " + numRows    + "\n");
			writer.write("cellsize " + cellsize+ "\n");
			writer.write("xllcorner " + origin.getX() + "\n");
			writer.write("yllcorner " + origin.getY() + "\n");
			writer.write("NODATA_value " + NO_DATA_VALUE + "\n");
			writer.flush();
			writer.close();
		} catch (IOException ex) {
			Logger.getLogger(GenerateArrivalDepthGrids.class.getName()).log(Level.SEVERE, null, ex);
			throw ex;
		}
	}

	String mTimeDepthFile = "";
	public void setTimeDepthFile(String timeDepthFile) {
		mTimeDepthFile = timeDepthFile;
	}
	
	String mDepthFile = "";
	/**
	 * Depth at or above which a cell counts as wet for arrival time and duration.
	 */
	double mDepthThreshold;
	public void setDepthFile(String depthFile) {
		mDepthFile = depthFile;
	}
	
	public void setDepthThreshold(double threshold) {
		mDepthThreshold = threshold;
	}
	
	String mOutputArrivalTimeGrid = "";
	public void setOutputArrivalTimeGrid(String arrivalTimeGrid) {
		mOutputArrivalTimeGrid = arrivalTimeGrid;
	}
	
	String mOutputDepthGrid = "";
	public void setOutputDepthGrid(String depthGrid) {
		mOutputDepthGrid = depthGrid;
	}
	
	String mOutputDurationGrid = "";
	public void setOutputDurationGrid(String durationGrid) {
		mOutputDurationGrid = durationGrid;
	}
	
	/**
	 * Runs the stages in order and returns null in every case. A cancel between stages returns
	 * early, and the finally block still closes the reader and sets progress to 100.
	 */
	@Override
	public Object call() throws Exception {
		TimeDepthReader timeDepReader = new TimeDepthReader();
		try {
			if (mProgressMonitor != null) {
				mProgressMonitor.setMaximum(100);
				mProgressMonitor.setMinimum(0);
				mProgressMonitor.setMillisToDecideToPopup(0);
				mProgressMonitor.setMillisToPopup(0);
				mProgressMonitor.setNote("Starting import.");
				mProgressMonitor.setProgress(10);
			}

			if (mProgressMonitor != null) {
				mProgressMonitor.setNote("Reading Flo2D files.");
				mProgressMonitor.setProgress(20);
				if (mProgressMonitor.isCanceled())
					return null;
			}
			
			timeDepReader.setInputStream(new FileInputStream(mTimeDepthFile));

			Map<Integer,Point2D> depthData  = (new DepthLocationReader()).read(new FileInputStream(mDepthFile));
			
			Map<Integer, Double> ID_ATHour  = new HashMap<Integer, Double>();
			Map<Integer, Double> ID_MaxDep  = new HashMap<Integer, Double>(); 
			Map<Integer, Double> ID_Duration= new HashMap<Integer, Double>();

			if (mProgressMonitor != null) {
				mProgressMonitor.setNote("Computing Arrival Times.");
				mProgressMonitor.setProgress(40);
				if (mProgressMonitor.isCanceled())
					return null;
			}
			
			GetATMaxDictionaryInterp(timeDepReader, mDepthThreshold, 
						ID_ATHour, ID_MaxDep, ID_Duration);
			
			timeDepReader.close();
			
			if (mProgressMonitor != null) {
				mProgressMonitor.setNote("Writing Arrival Time Grid.");
				mProgressMonitor.setProgress(60);
				if (mProgressMonitor.isCanceled())
					return null;
			}
			
			makeGrids(depthData,
					  ID_ATHour,
					  new File(mOutputArrivalTimeGrid),
					  new HashMap<Double, Double>());
			
			// The depth and duration grids treat exactly 0.0 as no-data, so dry cells show as
			// no-data there, while the arrival grid masks only NaN.
			Map<Double, Double> map = new HashMap<Double, Double>();
			map.put(0.0,0.0);
			
			if (mProgressMonitor != null) {
				mProgressMonitor.setNote("Writing Depth Grid.");
				mProgressMonitor.setProgress(80);
				if (mProgressMonitor.isCanceled())
					return null;
			}

			makeGrids(depthData,
					  ID_MaxDep,
					  new File(mOutputDepthGrid),
					  map);
			
			if (mProgressMonitor != null) {
				mProgressMonitor.setNote("Writing Duration Grid.");
				mProgressMonitor.setProgress(90);
				if (mProgressMonitor.isCanceled())
					return null;
			}

			makeGrids(depthData,
					ID_Duration,
					new File(mOutputDurationGrid),
					map);
			

		} finally {
			timeDepReader.close();
			if (mProgressMonitor != null) {
				mProgressMonitor.setProgress(100);
			}
		}
					
		return null;
	}

	/**
	 * Exceptions from call are shown to the user in an error message.
	 */
	@Override
	public void run() {
		 try {
			 call();
		 } catch (Exception e) {
			 RMAIO.postError(null, e.getMessage());
		 }
	}
}
