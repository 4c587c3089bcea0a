/*
 * Holds a game's colours as ARGB ints: six fill levels plus background, border, blank and font.
 * Items are read or written by enum or by index, 0 to 5 for fill levels and 6 to 9 for the rest,
 * and the three scale methods set every fill level from one HSV sweep. Every setter and the copy
 * constructor clear GameLayoutUpdated.
 */
package GalvoRix;

import android.graphics.Color;

import java.io.Serializable;

public class GameTheme implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int BackGround;
	public int Blank;

	public int Border;
	public int[] Fill;
	public int Font;
	/**
	 * Transient, so these two are not serialized and come back as false and null; GetItem and
	 * SetItem treat a null item as Level1.
	 */
	public transient boolean GameLayoutUpdated;
	public transient Colors CurrentItem;
	public enum Colors {Level1,Level2,Level3,Level4,Level5,Level6,Background,Border,Blank,Font}

	/**
	 * Font is left at 0 here.
	 */
	public GameTheme()
	{BackGround=0xFF000000;
		Blank=0xFF808080;
		Border=0xFF000000;
		Fill = new int[6];
		Fill[0]=0xFFE0E0E0;
		Fill[1]=0xFFC0C0C0;
		Fill[2]=0xFFA0A0A0;
		Fill[3]=0xFF808080;
		Fill[4]=0xFF686868;
		Fill[5]=0xFF686868;
		CurrentItem=Colors.Level1;
		GameLayoutUpdated=false;
	}

	/**
	 * Copies the fill array element by element, so later changes to either theme do not reach the
	 * other.
	 */
	public GameTheme(GameTheme src)
	{BackGround=src.BackGround;
		Blank=src.Blank;
		Border=src.Border;
		Font=src.Font;
		Fill = new int[src.Fill.length];
		for (int i=0; i<Fill.length; i++)
		{Fill[i]=src.Fill[i];}

		CurrentItem=src.CurrentItem;
		GameLayoutUpdated=false;
	}

	/**
	 * Index 6 to 9 picks background, border, blank and font, below 6 a fill level; an index over 9
	 * returns 0 and a negative one throws.
	 */
	public int GetItem(int Ind)
	{
		int Item=0;
		if (Ind==6) Item=BackGround;
		if (Ind==7) Item=Border;
		if (Ind==8) Item=Blank;
		if (Ind==9) Item=Font;

		if (Ind<6) Item=Fill[Ind];
		return Item;
	}
	public int GetItem(Colors Item)
	{
		int Value;
		if (Item==null)
		{Item=Colors.Level1;}

		switch (Item)
		{
			case Level1: Value=Fill[0]; break;
			case Level2: Value=Fill[1]; break;
			case Level3: Value=Fill[2]; break;
			case Level4: Value=Fill[3]; break;
			case Level5: Value=Fill[4]; break;
			case Level6: Value=Fill[5]; break;
			case Background: Value=BackGround; break;
			case Border: Value=Border; break;
			case Blank: Value=Blank; break;
			case Font: Value=Font; break;
			default: Value=0; break;
		}
		return Value;
	}

	public void SetItem(Colors Item, int Value)
	{
		if (Item==null)
		{Item=Colors.Level1;}
		switch (Item)
		{
			case Level1: Fill[0]=Value; break;
			case Level2: Fill[1]=Value; break;
			case Level3: Fill[2]=Value; break;
			case Level4: Fill[3]=Value; break;
			case Level5: Fill[4]=Value; break;
			case Level6: Fill[5]=Value; break;
			case Background: BackGround=Value; break;
			case Border: Border=Value; break;
			case Blank: Blank=Value; break;
			case Font: Font=Value; break;
		}
		GameLayoutUpdated=false;
	}
	/**
	 * Uses the same index map as GetItem(int); an index over 9 changes no colour.
	 */
	public void SetItem(int Ind, int Value)
	{
		if (Ind==6) BackGround=Value;
		if (Ind==7) Border=Value;
		if (Ind==8) Blank=Value;
		if (Ind==9) Font=Value;

		if (Ind<6) Fill[Ind]=Value;
		GameLayoutUpdated=false;
	}

	public boolean IsDark()
	{
		int BG=BackGround;
		// Dark means red, green and blue sum below 384; 0xFF808080 sums to exactly 384 and so is
		// not dark.
		return Color.red(BG)+Color.green(BG)+Color.blue(BG)<384;
	}

	/**
	 * Spreads hues evenly from Hue round the wheel; with six levels and Hue 350 the step is 60,
	 * giving 350, then 410 wrapped to 50, and so on.
	 */
	public void SetHscale(float Hue, float Saturation, float Value)
	{
		final float[] hsv = {0f, Saturation, Value};
		int n=Fill.length;
		int i;
		float hStep =(360f/n);
		for (i=0; i<n;i++)
		{hsv[0]=i*hStep+Hue;
			if (hsv[0]<0) hsv[0]=hsv[0]+360f;
			if (hsv[0]>=360) hsv[0]=hsv[0]-360f;
			Fill[i]=Color.HSVToColor(hsv);
		}
		GameLayoutUpdated=false;
	}

	/**
	 * Saturation rises from 1/n to 1 across the levels, so with six levels the first fill gets
	 * about 0.167 and the last gets full saturation.
	 */
	public void SetSscale(float Hue,float Value)
	{
		final float[] hsv = {Hue, 1f, Value};
		int n=Fill.length;
		int i;
		float sStep =(1f/n);
		for (i=0; i<n;i++)
		{hsv[1]=(i+1)*sStep;
			Fill[i]=Color.HSVToColor(hsv);
		}
		GameLayoutUpdated=false;
	}

	/**
	 * Steps the value channel the same way SetSscale steps saturation, so the last level is the
	 * brightest.
	 */
	public void SetVscale(float Hue, float Saturation)
	{
		final float[] hsv = {Hue, Saturation, 0f};
		int n=Fill.length;
		int i;
		float vStep =(1f/n);
		for (i=0; i<n;i++)
		{hsv[2]=(i+1)*vStep;
			Fill[i]=Color.HSVToColor(hsv);
		}
		GameLayoutUpdated=false;
	}
}
