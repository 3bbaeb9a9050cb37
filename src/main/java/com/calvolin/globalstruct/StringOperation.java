/*
 * Rewrites compact pattern strings made of a count followed by one character, such as "3a2b", with
 * "[" and "]" grouping runs under a repeat count, as in "2[1a1b]". The class holds no state, and
 * every method works only on its arguments. Most methods split the text into number tokens and
 * one-character tokens on a java.util.Stack, then pour that stack into a second stack so that
 * popping yields the tokens in their original order. The class normalizes patterns by adding
 * missing counts of 1, removes brackets, expands counts into repeated characters and rescales
 * counts by a density ratio or a percentage. It can also split a pattern into entries and merge
 * runs of equal entries back into bracket groups. The output of removeBracketsFromPattern and
 * expandPattern is in the count-and-character form that expandPatternStr reads.
 */
package com.calvolin.globalstruct;

import android.util.Log;

import java.util.List;
import java.util.Stack;

/*
 * This class is used for pattern operation/utility
 * */

public class StringOperation {

	/**
	 * Returns the normalized pattern, or "" when a character is outside the accepted set or the
	 * number of "[" differs from the number of "]", so "a[b" gives "". Only the counts are
	 * compared, not the order, so "][" passes here, and convertToValidPattern then rejects it
	 * because of its leading "]".
	 */
	public String isValidPattern(String strPattern)
	{
		char ch;
		String strValidPattern = "";
		int nNoOfOpeningBracket  = 0,nNoOfClosingBracket = 0;
		if(isAlphaNumeric(strPattern) == 1)
		{
			for(int nCount=0;nCount<strPattern.length();nCount++)
			{
				ch=strPattern.charAt(nCount);
		    	if(ch=='['){nNoOfOpeningBracket++;}
		    	if(ch==']'){nNoOfClosingBracket++;}
			}	
			if(nNoOfOpeningBracket == nNoOfClosingBracket){strValidPattern = convertToValidPattern(strPattern);}
			else{return strValidPattern;}
		}
		else
		{
			return strValidPattern;
		}
		
		return strValidPattern;
	}

	/**
	 * Returns 1 when every character is a letter from a to y, upper or lower case, a digit or a
	 * bracket, and 0 otherwise. The empty string gives 1. Character.isDigit also accepts non-ASCII
	 * Unicode digits.
	 */
	public int isAlphaNumeric(String strPattern)
	{
		
		for(int j=0; j<strPattern.length(); j++)
		{
			char ch = strPattern.charAt(j);
			if((ch<'a' || ch>'y') && (ch<'A' || ch>'Y') && ch!='[' && ch!=']' && !Character.isDigit(ch)){
				return 0;
			}
		}
		return 1;
	}
	/**
	 * Gives true exactly when Integer.parseInt succeeds, so "" is false, "-3" is true and anything
	 * beyond int range is false. The other methods use it to tell count tokens from one-character
	 * tokens.
	 */
	public boolean isInteger(String input){
		boolean flag=true;
		try{
			Integer.parseInt(input);
			flag=true;
		}catch(Exception e){flag=false;}
		return flag;
	}

/**
 * Splits the pattern into number tokens and one-character tokens on myStack, then rebuilds it in
 * order, adding a count of "1" in front of each letter or "[" that has none. For example, "ab"
 * gives "1a1b", "[a]" gives "1[1a]" and "2[a]3b" stays "2[a]3b" with "1" added only inside the
 * brackets, giving "2[1a]3b". A count too large for int, or a "]" in the wrong place, makes the
 * result "".
 */
public String convertToValidPattern(String strPattern)
{
	char ch,chColor;
	String strValidPattern = "",strColor="",strTop="",strWarpNo="",strPrevPop="",strPop="";
	int nOrginalSize = 0;
	Stack<String> myStack = new Stack<String>();
	Stack<String> myReverseStack = new Stack<String>();
	for(int j=0; j<strPattern.length();j++)
	{
		ch = strPattern.charAt(j);
		strWarpNo = "";
		// When the digits run to the end of the text, j ends equal to the length, and the
		// trailing-number branch below handles it.
		while(Character.isDigit(ch) && j < strPattern.length())
		{
			strWarpNo += ch;
			j++;
			if(j < strPattern.length()){ch = strPattern.charAt(j);}
		}
		if(strWarpNo != "")
		{
			try
			{
				// The number is parsed only so that counts beyond int range, such as
				// "99999999999a", are rejected.
				Integer.parseInt(strWarpNo);
				myStack.push(strWarpNo);
			}catch(Exception e)
			{Log.d("Number is too large","Enter valid number");return "";}
		}
		
		if(j < strPattern.length())//check for alphabet
		{
			chColor = strPattern.charAt(j);
			strColor = Character.toString( chColor);
			if(ch=='[' ||  Character.isLetter(chColor))//check 2 alphabets or warp position 
			{
				if(!isInteger(strColor)){myStack.push(strColor);}
			}
			else
			{
				// A "]" with no token before it, as in "]1a[", makes the result "".
				if(myStack.empty()){return "";}
				strTop= myStack.lastElement();
				char firstCh = strTop.charAt(0);
				// A "]" is kept only when some "[" is already stacked and the token just before it
				// is a letter, so both "2[]" and "2[a3]" give "".
				if(myStack.indexOf("[")!=-1 && Character.isLetter(firstCh)){myStack.push(strColor);}
				else{return "";}
			}
		}
		else
		{
			//pattern ends with a number: the trailing number is dropped
			nOrginalSize = myStack.size();
			// The trailing number is the top token and is discarded, so "2a3" gives "2a".
			strPop = myStack.pop();
			strPrevPop = strPop;
			while (!myStack.empty())
			{
				strPop = myStack.pop();
				if(isInteger(strPop)==false && isInteger(strPrevPop)==false
						&& nOrginalSize!=(myStack.size()+1) && strPrevPop.compareTo("]")!=0)
				{
					myReverseStack.push("1");
				}
				myReverseStack.push(strPop);
				strPrevPop = strPop;
			}
			while (!myReverseStack.isEmpty()) {
				strValidPattern += myReverseStack.pop();
			}
			return strValidPattern;
		}
	}
	
	//insert a count of 1 before colors that have no count
	strPrevPop = "";
	// nOrginalSize lets the loop recognize its first pop, which is the pattern's last token and
	// has no later token to receive a count.
	nOrginalSize = myStack.size();
	while (!myStack.empty())
	{
		strPop = myStack.pop();
		// A "1" pushed just before strPop comes out right after it, in front of strPrevPop. It is
		// therefore added when the later token is a non-number other than "]" and the token before
		// it is not a number. For "ab", popping "a" after "b" yields "a1b".
		if(isInteger(strPop)==false && isInteger(strPrevPop)==false
				&& nOrginalSize!=(myStack.size()+1) && strPrevPop.compareTo("]")!=0)
		{
			myReverseStack.push("1");
		}
		myReverseStack.push(strPop);
		strPrevPop = strPop;
	}
	// After the loop, strPrevPop holds the first token of the pattern. If it is not a number, a
	// "1" goes on top so that it leads the output, which turns "a1b" into "1a1b".
	if(myStack.empty() && isInteger(strPrevPop)==false && !strPattern.isEmpty())
	{
		myReverseStack.push("1");
	}
	
	while (!myReverseStack.isEmpty()) {
			strValidPattern += myReverseStack.pop();
		}

	return strValidPattern;

}

/**
 * Returns the input unchanged unless it holds both "[" and "]". Otherwise each group is replaced
 * by its contents repeated, and the per-letter counts are kept, so "2[1a3[1b]]" gives
 * "1a1b1b1b1a1b1b1b".
 */
public String removeBracketsFromPattern(String strCompress) //expand bracketed repeats into a flat pattern
{

	int nCount,i;
	String strRepeatedStr="",strExpandPattern = "";
	char ch;
	Stack<String> orignalStack = new Stack<String>();
	Stack<String> bracketStack = new Stack<String>();
	Stack<String> reverseStack = new Stack<String>();
	if(strCompress.contains("[") && strCompress.contains("]"))
	{
		// A run of digits becomes one token, and the character right after it becomes the next
		// token.
		for (i = 0; i < strCompress.length(); i++)
		{
			ch = strCompress.charAt(i);
			if(Character.isDigit(ch))
			{
				strRepeatedStr = "";
				while(Character.isDigit(ch))
				{
					strRepeatedStr += String.valueOf(ch);
					i++;
					if(i < strCompress.length()){ch = strCompress.charAt(i);}
				}
				orignalStack.push(strRepeatedStr);
				orignalStack.push(String.valueOf(ch));
			}
			else
			{
				orignalStack.push(String.valueOf(ch));
			}
		}
			while (!orignalStack.isEmpty())
			{
				String strPop = orignalStack.pop();
				// Tokens are read from the right, and collecting stops at the nearest "[". In
				// "2[1a3[1b]]", the first "]" gathers "]", "b" and "1", with "3" as the repeat, so
				// the inner group is expanded first.
				if (strPop.compareTo("]") == 0)
				{
					do
					{
						strPop = orignalStack.pop();
						if (strPop.compareTo("[") != 0) {bracketStack.push(strPop);}
					} while (strPop.compareTo("[") != 0);
			
					// The token before "[" is the repeat. If it is not a number the group is used
					// once, and that token is consumed.
					String strRpt = orignalStack.pop();
					if(isInteger(strRpt)==true){nCount=Integer.parseInt(strRpt);}else nCount=1;

					String str = "";
					String strExpandStr = "";
					do
					{
						str = bracketStack.pop();
						// A "]" that belongs to an enclosing group ends this group's text. It is
						// put back at the bottom so that it is pushed back after the expanded
						// text.
						if( str.equals("]")){bracketStack.insertElementAt(str, 0);break;}
						if(str.equals("[")==false){ strExpandStr=strExpandStr+str;}
					}while(!bracketStack.isEmpty());
					strRepeatedStr = "";
					for (i = 0; i < nCount; i++){strRepeatedStr +=  strExpandStr;}
			
					// The repeated text is split into tokens again and pushed back, so the
					// enclosing group sees it as plain tokens.
					for (i = 0; i < strRepeatedStr.length(); i++)
					{
						ch = strRepeatedStr.charAt(i);
						if(Character.isDigit(ch))
						{
							String strCount = "";
							while(Character.isDigit(ch))
							{
								strCount += String.valueOf(ch);
								i++;
								if(i < strRepeatedStr.length()){ch = strRepeatedStr.charAt(i);}
							}
							orignalStack.push(strCount);
							orignalStack.push(String.valueOf(ch));
						}
						else
						{
							orignalStack.push(String.valueOf(ch));
						}
					}

					// The leftover "]" goes on top, so the next pop closes the enclosing group. In
					// the example, orignalStack now holds 2,[,1,a,1,b,1,b,1,b,].
					if(!bracketStack.isEmpty())
					{
						while(!bracketStack.isEmpty()) {orignalStack.push(bracketStack.pop());}
					}
				}
				else
				{
					// Tokens outside any group gather right to left, and popping reverseStack puts
					// them back in left-to-right order.
					reverseStack.push(strPop);
				}
			}
			
			while (!reverseStack.isEmpty())
			{
				strExpandPattern += reverseStack.pop();//reverse top to bottom
			}
	}
	else
	{
		strExpandPattern = strCompress;
		return strExpandPattern;
	}
	
	return strExpandPattern;
}

/**
 * Reads alternating count and character tokens, so "3a2b" gives "aaabb". A pair whose first token
 * is not a number adds nothing.
 */
public String expandPatternStr(String strCompress) //expand count/color pairs, e.g. 3a2b
{
	String strRepeatedStr = "",strExpandPattern = "";
	char ch;
	Stack orignalStack = new Stack();
	Stack reverseStack = new Stack();
	for (int i = 0; i < strCompress.length(); i++)
	{
	ch = strCompress.charAt(i);
	if(Character.isDigit(ch))
	{
		strRepeatedStr = "";
		while(Character.isDigit(ch))
		{
			strRepeatedStr += String.valueOf(ch);
			i++;
			if(i < strCompress.length()){ch = strCompress.charAt(i);}
		}
		orignalStack.push(strRepeatedStr);
		orignalStack.push(String.valueOf(ch));
	}
	else
	{
		orignalStack.push(String.valueOf(ch));
	}
	}
	
	// Reversing the stack puts the first token on top, so the pairs are read from left to right.
	while (!orignalStack.isEmpty())
	{
		reverseStack.push(orignalStack.pop());
	}
	
	while (!reverseStack.isEmpty())
	{
		String strRpt = (String) reverseStack.pop();
		String strColorS = (String) reverseStack.pop();
		int nCount;
		if(isInteger(strRpt)==true)
		{
			strRepeatedStr = strRpt;
			nCount=Integer.parseInt(strRepeatedStr);
			for (int i = 0; i < nCount; i++) 
			{
				strExpandPattern +=  strColorS;
			}
		}
	}
	return strExpandPattern;
}

/**
 * Multiplies the counts by nWeftDensity/nWarpDensity and rounds them, with a minimum of 1 for
 * plain counts, so "4a2b" with densities 20 and 10 gives "2a1b". Without brackets, every character
 * must have a count in front of it.
 */
public String WarpToWeft(String strWarpPattern, float nWarpDensity, float nWeftDensity)
{
	char ch, chColor;
	int nWarpNo,nWeftNo,i,nWeftRpt,nWarpRpt,nWeftCount,nWarpCount;
	float fWeftNo,fWeftRpt,fWeftCount;
	String strWarpNo,strWeftNo,strWeftPattern = "",strColor,strRpt,strPop;
	Boolean bRepeatDensity = false;
	
	if(strWarpPattern.contains("[")==false && strWarpPattern.contains("]")==false)
	{

	for (int j = 0; j < strWarpPattern.length(); j++)
	{
		ch = strWarpPattern.charAt(j);
		strWarpNo = "";
		while (Character.isDigit(ch))
		{
			strWarpNo += ch;
			j++;
			ch = strWarpPattern.charAt(j);
		}
		
		nWarpNo = Integer.parseInt(strWarpNo);
		// The ratio is a float, and Math.round rounds halves up, so 0.5 becomes 1, while 0.4
		// becomes 0 and is then raised to 1.
		fWeftNo = (nWarpNo)*(nWeftDensity/nWarpDensity);
		nWeftNo = Math.round(fWeftNo);
		if(nWeftNo<=0){nWeftNo=1;}
		strWeftNo = Integer.toString(nWeftNo, 10);
		strWeftPattern += strWeftNo;
		chColor = strWarpPattern.charAt(j);
		strColor = Character.toString( chColor);
		strWeftPattern += chColor;
	}
	return strWeftPattern;
	}
	else
	{
		Stack<String> myStack = new Stack<String>();
		Stack<String> myReverseStack = new Stack<String>();
		for (int j = 0; j < strWarpPattern.length(); j++)
		{
			ch = strWarpPattern.charAt(j);
			strWarpNo = "";
			while (Character.isDigit(ch))
			{
				strWarpNo += ch;
				j++;
				ch = strWarpPattern.charAt(j);
			}
			if (strWarpNo != "") 
			{
				nWarpNo = Integer.parseInt(strWarpNo);
				myStack.push(strWarpNo);
			}
			chColor = strWarpPattern.charAt(j);
			strColor = Character.toString( chColor);
			myStack.push(strColor);
		}
		Stack<String> BStack = new Stack<String>();
		Stack<String> BReverseStack = new Stack<String>();
		while (!myStack.empty())
		{
			strPop = myStack.pop();
			// A group starts at its "]", or at what is left of an outer group once an inner one took
			// its "]". Tokens after a group's "]" are plain, so "2[1a1b]4c" keeps "4c" out of it.
			if (strPop.equals("]") || (myStack.contains("[") && !myStack.contains("]"))) 
			{
				// The group is collected from its "]" up to and including its "[", so BStack for
				// "3[1a1b]" holds ],b,1,a,1,[ from bottom to top.
				do
				{
					BStack.push(strPop);
					strPop = myStack.pop();
				} while (strPop.compareTo("[") != 0);
				BStack.push(strPop);
				
				// The token before "[" is the repeat. If it is not a number it is dropped and the
				// group stays unscaled.
				strRpt = myStack.pop();
				if (isInteger(strRpt) == true)
				{
					nWarpRpt = Integer.parseInt(strRpt);
					// When every count in the group is 1 or 2, the repeat is scaled instead, so
					// "3[1a1b]" with densities 10 and 20 gives "6[1a1b]". Otherwise the repeat is
					// kept and each inner count is scaled, with a minimum of 1, so "3[4a1b]" with
					// densities 20 and 10 gives "3[2a1b]".
					bRepeatDensity = calculateRepeat(BStack);
					if(bRepeatDensity == true)
					{
						fWeftRpt = (nWarpRpt)*(nWeftDensity/nWarpDensity);
						nWeftRpt = Math.round(fWeftRpt);
					}
					else 
					{
						nWeftRpt = nWarpRpt;
						for (i = 0; i < BStack.size(); i++)
						{
							strPop = BStack.get(i);
							if(isInteger(strPop)==true)
							{
								nWarpCount = Integer.parseInt(strPop);
								fWeftCount = (nWarpCount)*(nWeftDensity/nWarpDensity);
								nWeftCount = Math.round(fWeftCount);
								if(nWeftCount==0){nWeftCount=1;}
								BStack.set(i, String.valueOf(nWeftCount));
							}
						}
					}
					// The repeat goes on top. The two transfers keep the order of BStack, so the
					// output reads the repeat, "[", the contents and then "]".
					BStack.push(String.valueOf(nWeftRpt));
				} 

				while (!BStack.isEmpty()) {BReverseStack.push(BStack.pop());}
				while (!BReverseStack.isEmpty()) {myReverseStack.push(BReverseStack.pop());}
				
			}
			else
			{
				// Counts outside any group are scaled the same way as in the branch without
				// brackets, with a minimum of 1.
				if (isInteger(strPop) == true)
				{
					nWarpNo = Integer.parseInt(strPop);
					fWeftNo = (nWarpNo) * (nWeftDensity / nWarpDensity);
					nWeftNo = Math.round(fWeftNo);
					if(nWeftNo==0){nWeftNo=1;}
					myReverseStack.push(String.valueOf(nWeftNo));

				} 
				else
				{
					myReverseStack.push(strPop);
				}
			}
		}
		while (!myReverseStack.isEmpty()) {strWeftPattern += myReverseStack.pop();}
	}
			
	return strWeftPattern;
}

/**
 * Stack.search returns the 1-based distance from the top to the nearest "]". For a group from
 * WarpToWeft with a single "]" at the bottom, that distance is the size of the stack, so the
 * result is true exactly when no count other than 1 or 2 is present. With no "]", search returns
 * -1 and the result is false.
 */
public boolean calculateRepeat(Stack<String> BStack)// counts entries that are not integers other than 1 or 2 and compares with the position of "]"
{
	int nCountTrue = 0, nCountFalse = 0,i,nTrueSize;
	String str;
	for(i=0;i<BStack.size();i++)
	{
		str = BStack.get(i);
		if(str.equals("1") || str.equals("2"))
		{
			nCountTrue++;
			
		}
		else
		{
			if(isInteger(str))
			{
				nCountFalse++;
			}
			else
			{
				nCountTrue++;
			}
		}
	}
	nTrueSize = nCountTrue;
	if(nTrueSize == BStack.search("]")){ 
		return true;
	} 
	else
	{
		return false;
	}
	
}

/**
 * Scales each count by inputScale percent with rounding and no minimum, so "10a4b" at 150 gives
 * "15a6b" and "1a" at 25 gives "0a". Every run of digits must be followed by a character.
 */
public String convertPatternToScaledForm(String strPattern, float inputScale)
{
	Stack orignalStack = new Stack();
	Stack reverseStack = new Stack();
	String strScaledPattern = "";
	int r;
	for(int i=0; i<strPattern.length();i++)
	{
		char ch = strPattern.charAt(i);
		String strWarpNo = "";
		while (Character.isDigit(ch))
		{
			strWarpNo += ch;
			i++;
			ch = strPattern.charAt(i);
		}
		if (strWarpNo != "") 
		{
			r = Integer.parseInt(strWarpNo);
			orignalStack.push(strWarpNo);
		}
		char ch1 = strPattern.charAt(i);
		String strChar = Character.toString( ch1);
		orignalStack.push(strChar);
	}
	for(int i=0;i<orignalStack.size();i++)
	{
		String str = (String) orignalStack.get(i);
		if(isInteger(str))
		{
			r = Integer.parseInt(str);
			// The product is computed in double, and Math.round returns a long, which is narrowed
			// to int.
			int a =	(int) (Math.round(r*(inputScale/100.0)));
			orignalStack.set(i, String.valueOf(a));
		}		
	}
	while (!orignalStack.isEmpty()) {
		reverseStack.push(orignalStack.pop());
	}
	while (!reverseStack.isEmpty())
	{
		strScaledPattern += reverseStack.pop();
	}
	return strScaledPattern;
}

/**
 * Appends entries that each end at a non-digit character, with any digits attached to the
 * character after them, so "12a3[1b]" adds "12a", "3[", "1b" and "]". Trailing digits are not
 * added, and the list is not cleared first.
 */
public void extractIndividualPattern(String istrPattern,List<String> iExtractPattern)
{
	String strEntry="";

	for(int i=0;i<istrPattern.length();i++)
	{
		strEntry += istrPattern.charAt(i);char ch = istrPattern.charAt(i);
		if(!Character.isDigit(ch))
		{
			iExtractPattern.add(strEntry);
			strEntry = "";
		}
	}
}

/**
 * The list is compressed in place, and the merged entries are then joined into the result.
 */
public String CompressPattern(List<String> iExtractPattern,int nLevel,int nPackLen)
{
String strCompressed="";

CompressPat(iExtractPattern,nLevel,0, nPackLen);
//join the packs into one string
for(int i=0;i<iExtractPattern.size();i++)
{
strCompressed += iExtractPattern.get(i);
}

return strCompressed;
}
/**
 * nStart is passed to InnerParse as the deepest bracket nesting that may be merged. The first pass
 * merges only entries without brackets, and each later pass allows one more level. Passes stop
 * after nLevel rounds or once a pass leaves the list size unchanged, and an nLevel of 0 does
 * nothing.
 */
void CompressPat(List<String> iExtractPattern,int nLevel,int nStart,int nPackLen)
{
if(nLevel!=0){
int nOldCount = iExtractPattern.size();
InnerParse(iExtractPattern,nStart, nPackLen);
if(nOldCount!=iExtractPattern.size())
CompressPat(iExtractPattern,nLevel-1,nStart+1, nPackLen);
}
}
/**
 * For each pack length from nPackLen up to half the list size, finds runs of equal consecutive
 * packs, compared ignoring case, and replaces each run with one entry. For example,
 * "1a","1b","1a","1b","2c" with packs of 2 becomes "2[1a1b]","2c".
 */
void InnerParse(List<String> iExtractPattern,int nLevel,int nPackLen)
{
int nTotPac,nBrackets,nCompare,nRepeat=1,nStartIndex;
String strTempLeft,strTempRight,strTemp1,strTemp2;
nTotPac=iExtractPattern.size();    
   // nTotPac is refreshed after each merge, so a shrinking list lowers this bound.
   while(nPackLen<=nTotPac/2)
   {
    nStartIndex=0;
    for(int i=nStartIndex;i<nTotPac-nPackLen;i++)
    {
     boolean bFindRepeat=false;
     
     nBrackets = FindNoOfbrackets(iExtractPattern.get(i));
     strTemp1 = iExtractPattern.get(i);
     strTemp2 = iExtractPattern.get(i + nPackLen);
     nCompare=strTemp1.compareToIgnoreCase(strTemp2);
     if (nBrackets<=nLevel && nCompare==0)
     {
      //If(first repeat of pack is found)
      bFindRepeat=true;

     }
     if(bFindRepeat){
        boolean bEqual=true;
        nRepeat=1;
      //check next pack is similar to first pack
      while(bEqual){
       // j is the start of the next copy. A differing entry, an entry nested too deeply or the end
       // of the list leaves k short, which stops the counting.
       int j=i+nRepeat*nPackLen,k=0;
       //Match string of next pack to the first pack
       for(k=0;j<nTotPac&&k<nPackLen;k++,j++){
        nBrackets = FindNoOfbrackets(iExtractPattern.get(i+k));
        strTempLeft = iExtractPattern.get(i+k);
        strTempRight = iExtractPattern.get(j);
        nCompare=strTempLeft.compareToIgnoreCase(strTempRight);
        if (nBrackets>nLevel || nCompare!=0){bEqual=false;break;}
       }//for end
    
       if(k!=nPackLen){
        break;
       }
       nRepeat++;
      }//while(bEqual) end
     }//if(bFindRepeat) end
     if(nRepeat>1)
     {
      
      String strPattern1 = "" + String.valueOf(nRepeat)+'[';
      for(int j=i;j<i+nPackLen;j++){
       strPattern1+= iExtractPattern.get(j);
      }
      strPattern1 += ']';
      // Each removal at i shifts the later entries down, so nRepeat*nPackLen removals drop the
      // whole run. The merged entry keeps the text of the first copy.
      for(int n=0;n<nRepeat*nPackLen;n++)
      {
       iExtractPattern.remove(i);
      }
      iExtractPattern.add(i,strPattern1);
        nTotPac=iExtractPattern.size();
      nRepeat=1;
     
     }
    }
    nPackLen++;
   }
  }//InnerParse end
  /**
   * Returns the deepest nesting of "[", so "2[1a3[1b]]" gives 2 and "1a" gives 0.
   */
  int FindNoOfbrackets(String strPattern){
   int nOpenBraces=0,nNestLevel=0;
   for(int i=0;i<strPattern.length();i++){
    if(strPattern.charAt(i)=='['){
     nOpenBraces++;
     if(nOpenBraces>nNestLevel)
      nNestLevel=nOpenBraces;
    }
    else if(strPattern.charAt(i)==']'){
     nOpenBraces--;
    }
   }
   return nNestLevel;
  }

/**
 * Expands brackets in one left-to-right pass and keeps the letter counts, so "2[1a3[1b]]" gives
 * "1a1b1b1b1a1b1b1b". Unequal bracket counts and empty input are returned unchanged.
 */
public String expandPattern(String strPattern) 
{
	int nLen = strPattern.length();
	if(nLen >= 1)
	{
	Stack IntStack = new Stack();//digit
	Stack StringStack = new Stack();//character bw braces
	int nNoOfClosingBraces = 0 ,nNoOfOpeningBraces = 0;
	for(int i=0;i<nLen;i++) //check conditions
	{
		if(strPattern.charAt(i)=='['){nNoOfOpeningBraces++;}
		if(strPattern.charAt(i)==']'){nNoOfClosingBraces++;}
	}
	if(nNoOfClosingBraces != nNoOfOpeningBraces)
	{ 
		return strPattern;
	}
	else
	{
	int nCount=0;
	String strNumericCount="";
	String  strCurrentString="";
	char ch;
	for(int j=0;j<nLen;j++)
	{
		ch = strPattern.charAt(j);
		if(Character.isDigit(ch))//check 2 digits 
		{
			String strTemp = String.valueOf(ch);
			strNumericCount = strNumericCount+strTemp;
		}
		else
		{
		   // A letter takes the pending count with it. Digits before a character that is neither a
		   // letter nor a bracket carry over to the next letter.
		   if(Character.isLetter(ch))//check 2 letters
		   {
			if(strNumericCount.length() > 0)
			{
				 strCurrentString += strNumericCount;
				 strCurrentString += ch;
			}
			else
			{
				strCurrentString += ch;
			}
			  strNumericCount="";
		   }
		   else
		   {
			   // The pending count and the text built so far are saved, so the group starts empty
			   // and nested groups stack up.
			   if(strPattern.charAt(j)=='['){
				   if(strNumericCount.length()>0)
				   {
					   nCount = Integer.parseInt(strNumericCount);
				   }
				   IntStack.add(strNumericCount);
				   strNumericCount="";
				   StringStack.add(strCurrentString);
				   strCurrentString="";
			   }
			   if(strPattern.charAt(j)==']'){
				   // The group text is repeated to nCount copies in total, and a count of 0 leaves
				   // one copy. The saved outer text is then put in front, so for "2[1a3[1b]]" the
				   // inner "]" yields "1a1b1b1b".
				   String strCount= (String) IntStack.pop();
				   String strTemp = strCurrentString;
				   nCount = Integer.parseInt(strCount);
				   
				   if(nCount > 0)
				   {
					   for(int m=1;m<nCount;m++)
					   {
						   strCurrentString +=strTemp;
					   }
				   }
				   strTemp = (String) StringStack.pop();
				   strTemp+=strCurrentString;
				   strCurrentString=strTemp;
			   }
		    }
		}
	}
	
	strPattern=strCurrentString;
	return strPattern;
	}	
  }	
	return strPattern;
 }

}
