/*
 * Builds one or two ZenrorelHistogram2 objects from the paths following -f, opens a
 * ThicknessFrame on them and loads their frames.
 */
package programs;

import graphics.ThicknessFrame;

import histogram.ZenrorelHistogram2;

public class ThicknessVisualiser {

	public static void main(String[] args) {
		
		ZenrorelHistogram2 OM=null,IM=null;
		for(int i=0; i<args.length; i++){
			if(args[i].equals("-f")){
				try{
					OM=new ZenrorelHistogram2(args[i+1]);
					i++;
					IM=new ZenrorelHistogram2(args[i+1]);
					i++;
				}
				catch(ArrayIndexOutOfBoundsException e){}
			}
		}
		// With a single path after -f, the second lookup overruns args and the exception is
		// swallowed, leaving IM null, so only OM is shown.
		if(IM!=null){
			new ThicknessFrame(OM,IM);
			ZenrorelHistogram2.loadFrames(OM,IM);
		}
		else{
			new ThicknessFrame(OM);
			OM.loadFrames();
		}
		
	}

}
