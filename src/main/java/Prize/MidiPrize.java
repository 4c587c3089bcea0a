/*
 * Describes one piece of music and how it is stepped through. The piece is either a built-in one,
 * chosen by a Prizes value and loaded from a raw resource, or an external MIDI file paired with a
 * level. Every path builds a MidiTempo, feeds it the MIDI stream with InitEvents, runs InitTimes
 * and copies its nQuarters into QuartersN. Each path also sets the step lengths in quarters, the
 * figures per step and a Bezier motion style. Bezier and MidiFIS are transient, so a deserialized
 * object has them null.
 */
package Prize;

import Animation.BezierInterpolator;

import Midi.MidiTempo;

import android.content.Context;

import com.pelviren.biser_free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class MidiPrize implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Prizes PrizeID;
	public int MidiID;
	public String FileName;
	public String FilePath;
	public String Description; 
	public String Link;
    public BezierInterpolator.Styles MotionStyle;
	public MidiTempo MidiTempo1;
	public int QuartersN;
	public FpS   FiguresPerStep;  
	public int   FiguresN;   
	public float QuartersPerStep;	
	public float QuartersFirstStep; 
	public float DelayQuarters;
	public boolean FirstStep = false;
	public     enum FpS {  One, Two, Four }
    public transient BezierInterpolator Bezier;
    
    public transient FileInputStream MidiFIS; 

	
	public static enum Prizes { 
	    Tnfdm, Bach_t_f, HallofKing, MtKing, RockYou 
	};

	 
	public MidiPrize(Prizes PrizeID, Context context) { SetBuiltInPrize(PrizeID, context); } 		
		
	/**
	 * The switch fills the descriptive fields and step lengths, and some cases preload tempo
	 * events. Only after that is the raw resource named by MidiID parsed and timed. A Uniform
	 * style set first stays for any case that picks no other.
	 */
	public void SetBuiltInPrize(Prizes PrizeID,	Context context) {

		this.PrizeID = PrizeID;
		MidiTempo1 = new MidiTempo();
		
  		Bezier = new BezierInterpolator();
		Bezier.SetStyle(BezierInterpolator.Styles.Uniform);
		  		
		  		
		// A null PrizeID throws NullPointerException here, because switching on an enum
		// dereferences it.
		switch( PrizeID ){
		
		case Tnfdm:
		    Description = "Tnfdm";    
		    Link        = "";               
		    MidiID      = R.raw.tnfdm;
		    FileName    = "tnfdm.mid";          
			FiguresPerStep  = FpS.Four;
			QuartersPerStep = 2.f;
            DelayQuarters   = 0.f;
            QuartersFirstStep = 2.f;
            Bezier.SetStyle(BezierInterpolator.Styles.Soft);
        	break;
        	
		case Bach_t_f:
			Description = "Bach_t_f ";    
			Link        = "http://www.classicalarchives.com/midi/composer/2113.html";
			MidiID      = R.raw.bach_t_f_1;
			FileName    = "bach_t_f_1.mid";
			FiguresPerStep  = FpS.Four;
			QuartersPerStep = 2.f;
            DelayQuarters   = 0.f;
            QuartersFirstStep = 2.f;
            MidiTempo1.InitEventsBach_t_f();
			break;
			
		case HallofKing:
			Description = "HallofKing ";    
			Link        = "http://www.soundswell.co.uk/pages/swmids.htm";
			MidiID      = R.raw.grieg_hallofking;
			FileName    = "grieg_hallofking.mid";
			FiguresPerStep  = FpS.Four;
			QuartersPerStep = 2.f;
            DelayQuarters   = 0.f;
            FirstStep = true;
            QuartersFirstStep = 8.f;
            MidiTempo1.InitEventsHallofKing();
            Bezier.SetStyle(BezierInterpolator.Styles.Stupid);
         	break;
			
		case MtKing:
			Description = "MtKing ";    
			Link        = "http://www.vanbasco.com/search.html.en?fileid=8618&q=peer+gynt&lyrics=&resultsperpage=50";
			MidiID      = R.raw.mtnking;
			FileName    = "mtnking.mid";	
			FiguresPerStep  = FpS.One;
            QuartersPerStep = 1.f;
            DelayQuarters   = 0.f;
            FirstStep = true;
            QuartersFirstStep = 8.f;		
            MidiTempo1.InitEventsMtKing();
			break;
			
		case RockYou:
			Description = "RockYou ";    
			Link        = "http://midi.example/Queen/News_of_the_World/";
			MidiID      = R.raw.rockyou;
			FileName    = "rockyou.mid";	
			FiguresPerStep  = FpS.One;
			DelayQuarters   = 0.f;
			QuartersFirstStep = 2.f;
            QuartersPerStep = 2.f;		
            MidiTempo1.InitEventsRockYou();
            Bezier.SetStyle(BezierInterpolator.Styles.Stupid);
			break;
			
		// Every current Prizes value has its own case, so this branch runs only for a value
		// without one. It makes the first step equal a normal step of 6 quarters.
		default:
			Description = "Tnfdm";    
			Link        = "";               
			MidiID      = R.raw.tnfdm;
			FileName    = "tnfdm.mid";	
			FiguresPerStep  = FpS.Four;
			QuartersPerStep = 6.f;
            DelayQuarters   = 0.f;
            FirstStep = false;
            QuartersFirstStep = QuartersPerStep;
            MidiTempo1.InitEventsTnfdm();
		}
	
			// The stream goes into a local variable, so the transient MidiFIS field is not set on
			// this path.
			InputStream MidiFIS = context.getResources().openRawResource(MidiID); 			
			MidiTempo1.InitEvents( MidiFIS );
		
		MidiTempo1.InitTimes();
		QuartersN = MidiTempo1.nQuarters;
		
	}
	
	public MidiPrize( FileInputStream FIS, int Level ) {	  	    

		MidiFIS = FIS;	
		
		// Figures grow fourfold per level: Level 1 gives 1 and Level 3 gives 16. Level 0 gives
		// 0.25, which the cast truncates to 0.
		FiguresN        = (int) Math.pow( 4.0, Level-1 ); 
		Description     = "";    
		Link            = "";               
		MidiID          = -1;
		QuartersPerStep = 2.f;
        DelayQuarters   = 0.f;
        FirstStep = false;
        QuartersFirstStep = QuartersPerStep;
      		
      	Bezier = new BezierInterpolator();
        Bezier.SetStyle(BezierInterpolator.Styles.Uniform);
    	
		MidiTempo1 = new MidiTempo();
		MidiTempo1.InitEvents(MidiFIS);
		MidiTempo1.InitTimes();
		QuartersN = MidiTempo1.nQuarters;

		// At Level 2 (4 figures), a 64-quarter file gives 8 < 64 and One figure per step, while a
		// 6-quarter file gives Four.
		if( FiguresN*2 < QuartersN ) FiguresPerStep = FpS.One;
		else FiguresPerStep = FpS.Four;
		
	}
	
	public MidiPrize( File MidiFile, int Level ) throws IOException
	{
		this( new FileInputStream( MidiFile ), Level  ); 
		FileName = MidiFile.getName(); 	
		String Path = MidiFile.getAbsolutePath();

		// Cuts at the last slash, so /x/y/a.mid gives FilePath /x/y. With no slash the whole path
		// is kept.
		int Pos = Path.lastIndexOf( "/" );
		if( Pos >= 0 )  Path = Path.substring( 0, Pos );
		
		FilePath = Path;
	}

	
	/**
	 * Reuses MidiTempo1 for the new file. If the file cannot be opened, the exception is printed
	 * and no field changes, since every assignment follows the open. Otherwise name, path, stream
	 * and timing are updated and MidiID becomes -1, as in the file constructors.
	 */
	public void SetFile( String FilePath, String FileName ) { 

		File F = new File( FilePath, FileName);
		
		FileInputStream IS;
		try {
			IS = new FileInputStream(F);
			this.FileName = FileName;
			this.FilePath = FilePath;
			MidiFIS = IS; 
			MidiTempo1.InitEvents(IS);	
			MidiTempo1.InitTimes();
			QuartersN = MidiTempo1.nQuarters;
			// The step length comes from the tempo's Numerator instead of the fixed 2 quarters the
			// constructors use.
			QuartersPerStep = MidiTempo1.Numerator;
			MidiID = -1;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}	

}
