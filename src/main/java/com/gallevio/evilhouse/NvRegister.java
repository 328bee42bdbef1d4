/*
 * Holds one player's saved game state as fourteen int fields and stores them in an app-private
 * file as one record of pipe-separated decimals. The constructor first fills in defaults with
 * resetValues, then tries load; if that fails it writes the current values to a new file with
 * saveNew. Callers change values with the setters and persist them by calling update, which writes
 * a sibling ".new" file and renames it onto the main name. Every accessor and I/O method is
 * synchronized on the instance, so one register can be shared between threads. The public static
 * ints are game-wide limits and purchase amounts and are not part of the saved record.
 */
package com.gallevio.evilhouse;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class NvRegister {	
	//Total artifacts
	public static int TOTAL_ARTIFACTS1 = 10;
	public static int TOTAL_ARTIFACTS2 = 4;
	public static int TOTAL_ARTIFACTS3 = 6;	
	public static int TOTAL_ARTIFACTS4 = 5;
	public static int TOTAL_COMPLETIONITEMS = 150;	
	//Initial ammo
	public static final int INIT_AMMUNITION = 500;
	//Max armor
	public static final int MAX_ARMOR = 250;
	//Max ammo
	public static final int MAX_AMMUNITION = 9750;		
	//Purchase values
	public static final int PURCHASE_AMMUNITION1 = (int)(INIT_AMMUNITION * 0.5); 
	public static final int PURCHASE_AMMUNITION2 = INIT_AMMUNITION; 
	public static final int PURCHASE_ARMOR = (int)(MAX_ARMOR * 0.2);
	public static final int PURCHASE_NO_ADS = 513;	
	/**
	 * The token order in load, update and saveNew follows this field order; a new field must be
	 * added at the same position in all three.
	 */
	private int 	  		m_iSaved;
	private int 	  		m_iLevel;
	private int 	  		m_iScore;
	private int 	  		m_iLive;
	private int 	  		m_iMusic;
	private int 	  		m_iSound;
	private int				m_iRemoveAds;
	private int				m_iAmmunition;
	private int				m_iArmor;
	//Magic artifacts
	private int				m_iArtifact1;	
	private int				m_iArtifact2;	
	private int				m_iArtifact3;
	private int				m_iArtifact4;	
	//Last progress
	private	int				m_iProgression;		

	/**
	 * File name inside the app's private files directory; update also writes this name with ".new"
	 * appended as a temporary file.
	 */
	private String	  		m_strFilename;	
	
	private Context 		m_context;
	
	public NvRegister(Context context, String filename) {	
		m_context = context;
		
		// Defaults must be set before load, because load only overwrites the fields whose tokens
		// are present.
		resetValues();
		
		m_strFilename = filename;
		
		// load returns false when the file is missing or unreadable or holds a non-numeric token;
		// the values then in memory are written as a new file.
		if (load() == false) {			
			saveNew();
		}
	}
	
	/**
	 * Setters change memory only; nothing reaches the file until update is called.
	 */
	public synchronized void setSaved(int value) {
		m_iSaved = value;
	}
	
	public synchronized void setLevel(int value) {
		m_iLevel = value;
	}	
	
	public synchronized void setScore(int value) {
		m_iScore = value;
	}
	
	public synchronized void setLive(int value) {
		m_iLive = value;
	}	
	
	public synchronized void setMusic(int value) {
		m_iMusic = value;
	}
	
	public synchronized void setSound(int value) {
		m_iSound = value;
	}
	
	public synchronized void setRemoveAds(int value) {
		m_iRemoveAds = value;
	}		
	
	public synchronized void setAmmunition(int value) {
		m_iAmmunition = value;
	}
	
	public synchronized void setArmor(int value) {
		m_iArmor = value;
	}		
	
	public synchronized void setArtifact1(int value) {
		m_iArtifact1 = value;
	}	
	
	public synchronized void setArtifact2(int value) {
		m_iArtifact2 = value;
	}		
	
	public synchronized void setArtifact3(int value) {
		m_iArtifact3 = value;
	}	

	public synchronized void setArtifact4(int value) {
		m_iArtifact4 = value;
	}		
	
	public synchronized void setProgression(int value) {
		m_iProgression = value;
	}		
	
	
	public synchronized int saved() {
		return m_iSaved;
	}
	
	public synchronized int level() {
		return m_iLevel;
	}	
	
	public synchronized int score() {
		return m_iScore;
	}
	
	public synchronized int live() {
		return m_iLive;
	}	
	
	public synchronized int music() {
		return m_iMusic;
	}
	
	public synchronized int sound() {
		return m_iSound;
	}
	
	public synchronized int removeAds() {
		return m_iRemoveAds;
	}	
	
	public synchronized int ammunition() {
		return m_iAmmunition;
	}
	
	public synchronized int armor() {
		return m_iArmor;
	}		
	
	public synchronized int artifact1() {
		return m_iArtifact1;
	}	
	
	public synchronized int artifact2() {
		return m_iArtifact2;
	}	
	
	public synchronized int artifact3() {
		return m_iArtifact3;
	}		
	
	public synchronized int artifact4() {
		return m_iArtifact4;
	}		
	
	public synchronized int progression() {
		return m_iProgression;
	}	
	
	/**
	 * Restores defaults in memory only: level, music and sound start at 1, ammunition at 500 and
	 * armor at the same 50 as PURCHASE_ARMOR.
	 */
	public synchronized void resetValues() {		
		m_iSaved = 0;
		m_iLevel = 1;
		m_iScore = 0;
		m_iLive = 0;
		m_iMusic = 1;
		m_iSound = 1;
		m_iRemoveAds = 0;
		m_iAmmunition = INIT_AMMUNITION;
		m_iArmor = (int)(MAX_ARMOR * 0.2);
		m_iArtifact1 = 0;
		m_iArtifact2 = 0;
		m_iArtifact3 = 0;
		m_iArtifact4 = 0;		
		m_iProgression = 0;
	}	
	
	public synchronized boolean load() {	
		try {
			// Read the saved string from file
			StringBuffer strContent = new StringBuffer("");
			FileInputStream fis=null;
			
			fis = m_context.openFileInput(m_strFilename);
			InputStreamReader isr=new InputStreamReader(fis);
			int ch;
			// Reads one char at a time until the end of stream (-1) to gather the whole record
			// before parsing.
			while((ch = isr.read()) != -1){
				strContent.append((char)ch);
			}
			isr.close();
			fis.close();
			
			//Parse the game values
	        StringTokenizer st = new StringTokenizer(strContent.toString(), "|");
	        // Each field is read only while tokens remain; a shorter record leaves the later
	        // fields at their current values.
	        if (st.hasMoreTokens()) {
	        	// A non-numeric token makes Integer.valueOf throw; the catch below then returns
	        	// false, and fields parsed before it keep their new values.
	        	m_iSaved = Integer.valueOf(st.nextToken()).intValue();
	        }
	        if (st.hasMoreTokens()) {
	        	m_iLevel = Integer.valueOf(st.nextToken()).intValue();
	        }	       
	        if (st.hasMoreTokens()) {
	        	m_iScore = Integer.valueOf(st.nextToken()).intValue();
	        }
	        if (st.hasMoreTokens()) {
	        	m_iLive = Integer.valueOf(st.nextToken()).intValue();
	        }
	        if (st.hasMoreTokens()) {
	        	m_iMusic = Integer.valueOf(st.nextToken()).intValue();
	        }	  
	        if (st.hasMoreTokens()) {
	        	m_iSound = Integer.valueOf(st.nextToken()).intValue();
	        }
	        if (st.hasMoreTokens()) {
	        	m_iRemoveAds = Integer.valueOf(st.nextToken()).intValue();
	        }	
	        if (st.hasMoreTokens()) {
	        	m_iAmmunition = Integer.valueOf(st.nextToken()).intValue();
	        }
	        if (st.hasMoreTokens()) {
	        	m_iArmor = Integer.valueOf(st.nextToken()).intValue();
	        }	        
	        if (st.hasMoreTokens()) {
	        	m_iArtifact1 = Integer.valueOf(st.nextToken()).intValue();
	        }	     	        
	        if (st.hasMoreTokens()) {
	        	m_iArtifact2 = Integer.valueOf(st.nextToken()).intValue();
	        }	   	       
	        if (st.hasMoreTokens()) {
	        	m_iArtifact3 = Integer.valueOf(st.nextToken()).intValue();
	        }	   	    	        
	        if (st.hasMoreTokens()) {
	        	m_iArtifact4 = Integer.valueOf(st.nextToken()).intValue();
	        }	   
	        if (st.hasMoreTokens()) {
	        	m_iProgression = Integer.valueOf(st.nextToken()).intValue();
	        }	
	        
	    	// An empty file also returns true, with no field changed.
	    	return true;
		} catch (FileNotFoundException e) {
			
		} catch (IOException ioe) {
			
		} catch (Exception e) {
			
		}	
		
		// Reached after any exception during reading or parsing.
		return false;
	}	
	
	/**
	 * The values are written to a new file that replaces the old one only once it is whole, so a
	 * failed write keeps the old save. Returns false when the save failed.
	 */
	public synchronized boolean update() {	
		OutputStreamWriter osw=null;
		try {
			//Open the new file for writing
    		FileOutputStream fos=null;
    		fos = m_context.openFileOutput(m_strFilename + ".new", Context.MODE_PRIVATE);
    		// The record is the fourteen fields in declaration order joined by "|"; the defaults
    		// give "0|1|0|0|1|1|0|500|50|0|0|0|0|0".
    		osw=new OutputStreamWriter(fos);

    		//Write the values
    		String string = "" + m_iSaved + "|" + m_iLevel + "|" + m_iScore + "|" + m_iLive + "|" + m_iMusic + "|" + m_iSound 
    				  	      + "|" + m_iRemoveAds + "|" + m_iAmmunition + "|" + m_iArmor + "|" + m_iArtifact1 + "|" + m_iArtifact2
						      + "|" + m_iArtifact3 + "|" + m_iArtifact4 + "|" + m_iProgression;
    		
    		//Save

    		osw.write(string);
    		osw.flush();
    		
    		//Close file
    		osw.close();
    		fos.close();
    		// The result of renameTo is the method's result, so false can also mean the ".new"
    		// file was written but did not take the main name.
    		return m_context.getFileStreamPath(m_strFilename + ".new").renameTo(m_context.getFileStreamPath(m_strFilename));
    	} catch (Exception e) {
    		return false;
    	} finally {
    		// Releases the writer when an exception skipped the close above; an error from this
    		// close is ignored.
    		try { if (osw != null) osw.close(); } catch (Exception e) { }
    	}		
	}		
	
	/**
	 * Writes straight to the main file with no temporary copy; only the constructor calls it, and
	 * any error is silently dropped.
	 */
	private synchronized void saveNew() {		
		OutputStreamWriter osw=null;
		try {
			//Open the file for writing
    		FileOutputStream fos=null;
    		fos = m_context.openFileOutput(m_strFilename, Context.MODE_PRIVATE);
    		osw=new OutputStreamWriter(fos);		

    		//Write the values
    		String string = "" + m_iSaved + "|" + m_iLevel + "|" + m_iScore + "|" + m_iLive + "|" + m_iMusic + "|" + m_iSound 
    				  	      + "|" + m_iRemoveAds + "|" + m_iAmmunition + "|" + m_iArmor + "|" + m_iArtifact1 + "|" + m_iArtifact2
						      + "|" + m_iArtifact3 + "|" + m_iArtifact4 + "|" + m_iProgression;
    		
    		//Save

    		osw.write(string);
    		osw.flush();
    		
    		//Close file
    		osw.close();
    		fos.close();
		} catch (Exception e) {
			
		} finally {
			try { if (osw != null) osw.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * Removes the save file only; in-memory values stay, so a later update writes them back.
	 */
	public synchronized void delete() {
		try {
			m_context.deleteFile(m_strFilename);
		} catch (Exception e) {
			
		}		
	}	
}
