/*
 * Builds and holds the drum-machine sound catalogue: a list of eight sample groups, where the
 * first is a sine wave entry backed only by an empty resource and the rest are percussion groups,
 * each with several variants stored as five rate-specific raw resource lists. init fills the list
 * and then sizes two shared arrays in Globals from it: per-sample PCM blocks, and span rows that
 * sit after one row per note. It then reads each group's active resource into that group's blocks.
 * Buffer row i and span row notes.length + i both belong to list entry i + 1, because the sine
 * entry at position 0 gets no buffer. The accessors pass a list position straight to the entry,
 * and getBytes packs each entry's active variant into a byte array.
 */
package cz.landavex.rtones;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToneMatrixSoundBank {

	 
	    /* Matrix samples:
	      1- sine wave
	      2- bassdrum
	      3- snare
	      4- hihat-closed
	      5- hihat-open
	      6- crash
	      7- tamburine
	      8- claps
	     	 */
	    List<ToneMatrixSample> sounds = null;
	    /**
	     * Used only by loadSample, which opens raw resources through this context's Resources.
	     */
	    Context ctx = null;
	 
	    /**
	     * Starts with an empty list. The Globals arrays are not touched and nothing is loaded
	     * until init runs.
	     */
	    public ToneMatrixSoundBank(Context context) {
	        sounds = new ArrayList<ToneMatrixSample>();
	        ctx = context;
	    }
	 
	    /**
	     * The order inside matters: both Globals arrays are sized from the finished list, and
	     * loading writes into both arrays, so it has to come last. The list is never cleared, so
	     * each call appends eight more entries and resizes the arrays to match.
	     */
	    public void init() {
	    	
	    	//Sample1 - sine wave
	        List<Integer> s1_raws_11025 = new ArrayList<Integer>(Arrays.asList(R.raw.empty));
	        
	        // The sine entry has only R.raw.empty at every rate. Nothing is ever read for it,
	        // because loadSamples starts one position past it.
	        List<Integer> s1_raws_16000 = new ArrayList<Integer>(Arrays.asList(R.raw.empty));
	        
	        List<Integer> s1_raws_22050 = new ArrayList<Integer>(Arrays.asList(R.raw.empty));
	        
	        List<Integer> s1_raws_32000 = new ArrayList<Integer>(Arrays.asList(R.raw.empty));
	        
	        List<Integer> s1_raws_44100 = new ArrayList<Integer>(Arrays.asList(R.raw.empty));
	        
	        // A single name matches the single resource in each of the sine entry's rate lists.
	        List<String> s1_names = new ArrayList<String>(Arrays.asList("Sine wave"));
	        
	        // Added first, so the sine entry is list position 0. Every buffer and span index below
	        // is offset by one to skip it.
	        ToneMatrixSample sineSample = new ToneMatrixSample((byte)0, 
	        												 0, 
	        												 R.drawable.sine, 
	        												 R.color.matrix_si, 
	        												 s1_raws_11025,
	        												 s1_raws_16000,
	        												 s1_raws_22050,
	        												 s1_raws_32000,
	        												 s1_raws_44100,
	        												 "sine wave", 
	        												 s1_names);
	        sounds.add(sineSample);
	      	        
	        //Sample2 - bassdrum
	        List<Integer> s2_raws_11025 = new ArrayList<Integer>(Arrays.asList(
				        															R.raw.dnb_bassdrum_11025,
				        															R.raw.electro_bassdrum1_11025,
				        															R.raw.electro_bassdrum2_11025,
				        															R.raw.hiphop_bassdrum_11025,
				        															R.raw.pop_bassdrum_11025,
				        															R.raw.rock_bassdrum_11025,
				        															R.raw.trance_bassdrum_11025,
				        															R.raw.trance_bassdrum2_11025
	        																		));
	        
	        // The five rate lists of a group differ only in the rate suffix of each resource, and
	        // every list keeps the same variant order.
	        List<Integer> s2_raws_16000 = new ArrayList<Integer>(Arrays.asList(
																				R.raw.dnb_bassdrum_16000,
																				R.raw.electro_bassdrum1_16000,
																				R.raw.electro_bassdrum2_16000,
																				R.raw.hiphop_bassdrum_16000,
																				R.raw.pop_bassdrum_16000,
																				R.raw.rock_bassdrum_16000,
																				R.raw.trance_bassdrum_16000,
																				R.raw.trance_bassdrum2_16000
			   																		));
	        
	        List<Integer> s2_raws_22050 = new ArrayList<Integer>(Arrays.asList(
																				R.raw.dnb_bassdrum_22050,
																				R.raw.electro_bassdrum1_22050,
																				R.raw.electro_bassdrum2_22050,
																				R.raw.hiphop_bassdrum_22050,
																				R.raw.pop_bassdrum_22050,
																				R.raw.rock_bassdrum_22050,
																				R.raw.trance_bassdrum_22050,
																				R.raw.trance_bassdrum2_22050
     																		));
	        
	        List<Integer> s2_raws_32000 = new ArrayList<Integer>(Arrays.asList(
																				R.raw.dnb_bassdrum_32000,
																				R.raw.electro_bassdrum1_32000,
																				R.raw.electro_bassdrum2_32000,
																				R.raw.hiphop_bassdrum_32000,
																				R.raw.pop_bassdrum_32000,
																				R.raw.rock_bassdrum_32000,
																				R.raw.trance_bassdrum_32000,
																				R.raw.trance_bassdrum2_32000
	        																		));
	        
	        List<Integer> s2_raws_44100 = new ArrayList<Integer>(Arrays.asList(
																				R.raw.dnb_bassdrum_44100,
																				R.raw.electro_bassdrum1_44100,
																				R.raw.electro_bassdrum2_44100,
																				R.raw.hiphop_bassdrum_44100,
																				R.raw.pop_bassdrum_44100,
																				R.raw.rock_bassdrum_44100,
																				R.raw.trance_bassdrum_44100,
																				R.raw.trance_bassdrum2_44100
		        																		));

	        
	        // The names list is kept parallel to the rate lists: eight names for eight resources
	        // each, in the same order. Adding a variant means adding it at the same position in
	        // all six lists.
	        List<String> s2_names = new ArrayList<String>(Arrays.asList("DNB bassdrum",
				        														"Electro bassdrum1",
				        														"Electro bassdrum2",
				        														"Hiphop bassdrum",
				        														"Pop bassdrum",
				        														"Rock bassdrum",
				        														"Trance bassdrum",
				        														"Trance bassdrum2" 
																       ));
	        
	        // List position 1, so loadSample(0) fills buffer row 0 and span row notes.length for
	        // this group.
	        ToneMatrixSample bassdrumSample = new ToneMatrixSample((byte)0, 
	        														 16, 
	        														 R.drawable.bassdrum,
	        														 R.color.matrix_bd,
	        														 s2_raws_11025,
	        														 s2_raws_16000,
	        														 s2_raws_22050,
	        														 s2_raws_32000,
	        														 s2_raws_44100,
	        														 "bassdrum", 
	        														 s2_names);
	        // Appending in this order fixes the buffer rows. Reordering these adds would move each
	        // group to a different row.
	        sounds.add(bassdrumSample);
	       
	      	        
			//Sample3 - snare
	        List<Integer> s3_raws_11025 = new ArrayList<Integer>(Arrays.asList(
																				R.raw.dnb_snare1_11025,
																				R.raw.dnb_snare2_11025,
																				R.raw.dnb_snare3_11025,
																				R.raw.dnb_snare4_11025,
																				R.raw.electro_snare1_11025,
																				R.raw.electro_snare2_11025,
																				R.raw.hiphop_snare1_11025,
																				R.raw.hiphop_snare2_11025,
																				R.raw.hiphop_snare3_11025,
																				R.raw.pop_snare1_11025,
																				R.raw.pop_snare2_11025,
																				R.raw.pop_snare3_11025,
																				R.raw.rock_snare1_11025,
																				R.raw.rock_snare2_11025,
																				R.raw.rock_snare3_11025,
																				R.raw.trance_snare1_11025,
																				R.raw.trance_snare2_11025
	        																		));
	        
	        // Seventeen snare variants per rate, matching the seventeen names below.
	        List<Integer> s3_raws_16000 = new ArrayList<Integer>(Arrays.asList(
				        														R.raw.dnb_snare1_16000,
				        														R.raw.dnb_snare2_16000,
				        														R.raw.dnb_snare3_16000,
				        														R.raw.dnb_snare4_16000,
				        														R.raw.electro_snare1_16000,
				        														R.raw.electro_snare2_16000,
				        														R.raw.hiphop_snare1_16000,
				        														R.raw.hiphop_snare2_16000,
				        														R.raw.hiphop_snare3_16000,
				        														R.raw.pop_snare1_16000,
				        														R.raw.pop_snare2_16000,
				        														R.raw.pop_snare3_16000,
				        														R.raw.rock_snare1_16000,
				        														R.raw.rock_snare2_16000,
				        														R.raw.rock_snare3_16000,
				        														R.raw.trance_snare1_16000,
				        														R.raw.trance_snare2_16000
	        																		));
	        
	        List<Integer> s3_raws_22050 = new ArrayList<Integer>(Arrays.asList(
				        														R.raw.dnb_snare1_22050,
				        														R.raw.dnb_snare2_22050,
				        														R.raw.dnb_snare3_22050,
				        														R.raw.dnb_snare4_22050,
				        														R.raw.electro_snare1_22050,
				        														R.raw.electro_snare2_22050,
				        														R.raw.hiphop_snare1_22050,
				        														R.raw.hiphop_snare2_22050,
				        														R.raw.hiphop_snare3_22050,
				        														R.raw.pop_snare1_22050,
				        														R.raw.pop_snare2_22050,
				        														R.raw.pop_snare3_22050,
				        														R.raw.rock_snare1_22050,
				        														R.raw.rock_snare2_22050,
				        														R.raw.rock_snare3_22050,
				        														R.raw.trance_snare1_22050,
				        														R.raw.trance_snare2_22050
     																		));
	                
	        List<Integer> s3_raws_32000 = new ArrayList<Integer>(Arrays.asList(
				        														R.raw.dnb_snare1_32000,
				        														R.raw.dnb_snare2_32000,
				        														R.raw.dnb_snare3_32000,
				        														R.raw.dnb_snare4_32000,
				        														R.raw.electro_snare1_32000,
				        														R.raw.electro_snare2_32000,
				        														R.raw.hiphop_snare1_32000,
				        														R.raw.hiphop_snare2_32000,
				        														R.raw.hiphop_snare3_32000,
				        														R.raw.pop_snare1_32000,
				        														R.raw.pop_snare2_32000,
				        														R.raw.pop_snare3_32000,
				        														R.raw.rock_snare1_32000,
				        														R.raw.rock_snare2_32000,
				        														R.raw.rock_snare3_32000,
				        														R.raw.trance_snare1_32000,
				        														R.raw.trance_snare2_32000
	        																		));
	               
	        List<Integer> s3_raws_44100 = new ArrayList<Integer>(Arrays.asList(
				        														R.raw.dnb_snare1_44100,
				        														R.raw.dnb_snare2_44100,
				        														R.raw.dnb_snare3_44100,
				        														R.raw.dnb_snare4_44100,
				        														R.raw.electro_snare1_44100,
				        														R.raw.electro_snare2_44100,
				        														R.raw.hiphop_snare1_44100,
				        														R.raw.hiphop_snare2_44100,
				        														R.raw.hiphop_snare3_44100,
				        														R.raw.pop_snare1_44100,
				        														R.raw.pop_snare2_44100,
				        														R.raw.pop_snare3_44100,
				        														R.raw.rock_snare1_44100,
				        														R.raw.rock_snare2_44100,
				        														R.raw.rock_snare3_44100,
				        														R.raw.trance_snare1_44100,
				        														R.raw.trance_snare2_44100
		        																		));
	        
	        // The names keep the same order as the snare resources in each rate list, so the nth
	        // name goes with the nth resource.
	        List<String> s3_names = new ArrayList<String>(Arrays.asList("DNB snare1",
				        														"DNB snare2",
				        														"DNB snare3",
				        														"DNB snare4",
				        														"Electro snare1",
				        														"Electro snare2",
				        														"Hiphop snare1",
				        														"Hiphop snare2",
				        														"Hiphop snare3",
				        														"Pop snare1",
				        														"Pop snare2",
				        														"Pop snare3",
				        														"Rock snare1",
				        														"Rock snare2",
				        														"Rock snare3",
				        														"Trance snare1",
				        														"Trance snare2" 
																       ));
		        
			// List position 2, so its PCM goes to buffer row 1 and span row notes.length + 1.
			ToneMatrixSample snareSample = new ToneMatrixSample((byte)0, 
															 17, 
															 R.drawable.snare, 
															 R.color.matrix_sn, 
															 s3_raws_11025,
															 s3_raws_16000,
															 s3_raws_22050,
															 s3_raws_32000,
															 s3_raws_44100,
															 "snare", 
															 s3_names);
			// From here on, each group takes the next buffer row in the order it is added.
			sounds.add(snareSample);
			
			
			//Sample4 - hihat closed
			List<Integer> s4_raws_11025 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihatc1_11025,
																					R.raw.dnb_hihatc2_11025,
																					R.raw.electro_hihatc_11025,
																					R.raw.hiphop_hihatc1_11025,
																					R.raw.hiphop_hihatc2_11025,
																					R.raw.hiphop_hihatc3_11025,
																					R.raw.pop_hihatc_11025,
																					R.raw.rock_hihatc_11025,
																					R.raw.trance_hihatc1_11025,
																					R.raw.trance_hihatc2_11025
	        																	));
			
			// Ten closed hi-hat variants per rate, with the same order in every rate list and in
			// the names.
			List<Integer> s4_raws_16000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihatc1_16000,
																					R.raw.dnb_hihatc2_16000,
																					R.raw.electro_hihatc_16000,
																					R.raw.hiphop_hihatc1_16000,
																					R.raw.hiphop_hihatc2_16000,
																					R.raw.hiphop_hihatc3_16000,
																					R.raw.pop_hihatc_16000,
																					R.raw.rock_hihatc_16000,
																					R.raw.trance_hihatc1_16000,
																					R.raw.trance_hihatc2_16000
			        																	));
			
			List<Integer> s4_raws_22050 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihatc1_22050,
																					R.raw.dnb_hihatc2_22050,
																					R.raw.electro_hihatc_22050,
																					R.raw.hiphop_hihatc1_22050,
																					R.raw.hiphop_hihatc2_22050,
																					R.raw.hiphop_hihatc3_22050,
																					R.raw.pop_hihatc_22050,
																					R.raw.rock_hihatc_22050,
																					R.raw.trance_hihatc1_22050,
																					R.raw.trance_hihatc2_22050
		   																	));
			
			List<Integer> s4_raws_32000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihatc1_32000,
																					R.raw.dnb_hihatc2_32000,
																					R.raw.electro_hihatc_32000,
																					R.raw.hiphop_hihatc1_32000,
																					R.raw.hiphop_hihatc2_32000,
																					R.raw.hiphop_hihatc3_32000,
																					R.raw.pop_hihatc_32000,
																					R.raw.rock_hihatc_32000,
																					R.raw.trance_hihatc1_32000,
																					R.raw.trance_hihatc2_32000
	        																	));
			
			List<Integer> s4_raws_44100 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihatc1_44100,
																					R.raw.dnb_hihatc2_44100,
																					R.raw.electro_hihatc_44100,
																					R.raw.hiphop_hihatc1_44100,
																					R.raw.hiphop_hihatc2_44100,
																					R.raw.hiphop_hihatc3_44100,
																					R.raw.pop_hihatc_44100,
																					R.raw.rock_hihatc_44100,
																					R.raw.trance_hihatc1_44100,
																					R.raw.trance_hihatc2_44100
			        																	));
			
			 // Parallel to the ten closed hi-hat resources of each rate list.
			 List<String> s4_names = new ArrayList<String>(Arrays.asList("DNB hihat closed1",
					 														"DNB hihat closed2",
					 														"Electro hihat closed",
					 														"Hiphop hihat closed1",
					 														"Hiphop hihat closed2",
					 														"Hiphop hihat closed3",
					 														"Pop hihat closed",
					 														"Rock hihat closed",
					 														"Trance hihat closed1",
					 														"Trance hihat closed2" 
																       ));
			 
			 // List position 3, so it uses buffer row 2.
			 ToneMatrixSample hihatcSample = new ToneMatrixSample((byte)0, 
					 								  				18, 
					 								  				R.drawable.hihatc, 
					 								  				R.color.matrix_hc,
					 								  				s4_raws_11025,
					 								  				s4_raws_16000,
					 								  				s4_raws_22050,
					 								  				s4_raws_32000,
					 								  				s4_raws_44100,
					 								  				"hihat closed", 
					 								  				s4_names);
			 sounds.add(hihatcSample);
						
						
			//Sample5 - hihat open
			List<Integer> s5_raws_11025 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihato_11025,
																					R.raw.electro_hihato_11025,
																					R.raw.pop_hihato_11025,
																					R.raw.rock_hihato_11025,
																					R.raw.trance_hihato_11025
	        																	));
			
			// Five open hi-hat variants per rate, in the same order as the names below.
			List<Integer> s5_raws_16000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihato_16000,
																					R.raw.electro_hihato_16000,
																					R.raw.pop_hihato_16000,
																					R.raw.rock_hihato_16000,
																					R.raw.trance_hihato_16000
			        																	));
			
			List<Integer> s5_raws_22050 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihato_22050,
																					R.raw.electro_hihato_22050,
																					R.raw.pop_hihato_22050,
																					R.raw.rock_hihato_22050,
																					R.raw.trance_hihato_22050
		   																	));
			
			List<Integer> s5_raws_32000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihato_32000,
																					R.raw.electro_hihato_32000,
																					R.raw.pop_hihato_32000,
																					R.raw.rock_hihato_32000,
																					R.raw.trance_hihato_32000
	        																	));
			
			List<Integer> s5_raws_44100 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.dnb_hihato_44100,
																					R.raw.electro_hihato_44100,
																					R.raw.pop_hihato_44100,
																					R.raw.rock_hihato_44100,
																					R.raw.trance_hihato_44100
			        																	));
			 // Parallel to the five open hi-hat resources of each rate list.
			 List<String> s5_names = new ArrayList<String>(Arrays.asList("DNB hihat open",
					 													"Electro hihat open",
					 													"Pop hihat open",
					 													"Rock hihat open",
					 													"Trance hihat open"
																       ));
			
			 // List position 4, so it uses buffer row 3.
			 ToneMatrixSample hihatoSample = new ToneMatrixSample((byte)0, 19, R.drawable.hihato, 
					 											  R.color.matrix_ho,
					 											  s5_raws_11025,
					 											  s5_raws_16000,
					 											  s5_raws_22050,
					 											  s5_raws_32000,
					 											  s5_raws_44100,
					 											  "hihat open", 
					 											  s5_names);
			 sounds.add(hihatoSample);
			 
			//Sample6 - crash
			List<Integer> s6_raws_11025 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.crash1_11025,
																					R.raw.crash2_11025,
																					R.raw.crash3_11025
		        																	));
				
			// Three crash variants per rate, in the same order in each list.
			List<Integer> s6_raws_16000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.crash1_16000,
																					R.raw.crash2_16000,
																					R.raw.crash3_16000
			        																	));
				
			List<Integer> s6_raws_22050 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.crash1_22050,
																					R.raw.crash2_22050,
																					R.raw.crash3_22050
		   																	));
				
			List<Integer> s6_raws_32000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.crash1_32000,
																					R.raw.crash2_32000,
																					R.raw.crash3_32000
		        																	));
				
			List<Integer> s6_raws_44100 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.crash1_44100,
																					R.raw.crash2_44100,
																					R.raw.crash3_44100
			        																	));
				
			// Parallel to the three crash resources of each rate list.
			List<String> s6_names = new ArrayList<String>(Arrays.asList("Crash1",
																		"Crash2",
																		"Crash3"
																       ));
				
			// List position 5, so it uses buffer row 4.
			ToneMatrixSample crashSample = new ToneMatrixSample((byte)0, 20, R.drawable.crash, 
																  R.color.matrix_cr,
																  s6_raws_11025,
																  s6_raws_16000,
																  s6_raws_22050,
																  s6_raws_32000,
																  s6_raws_44100,
																  "crash", 
																  s6_names);
			sounds.add(crashSample);
			
			//Sample7 - tamburine
			List<Integer> s7_raws_11025 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.tamburine1_11025,
																					R.raw.tamburine2_11025,
																					R.raw.tamburine3_11025,
																					R.raw.tamburine4_11025
			        																	));
					
			// Four tamburine variants per rate, in the same order in each list.
			List<Integer> s7_raws_16000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.tamburine1_16000,
																					R.raw.tamburine2_16000,
																					R.raw.tamburine3_16000,
																					R.raw.tamburine4_16000
			        																	));
					
			List<Integer> s7_raws_22050 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.tamburine1_22050,
																					R.raw.tamburine2_22050,
																					R.raw.tamburine3_22050,
																					R.raw.tamburine4_22050
			   																	));
					
			List<Integer> s7_raws_32000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.tamburine1_32000,
																					R.raw.tamburine2_32000,
																					R.raw.tamburine3_32000,
																					R.raw.tamburine4_32000
			        																	));
					
			List<Integer> s7_raws_44100 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.tamburine1_44100,
																					R.raw.tamburine2_44100,
																					R.raw.tamburine3_44100,
																					R.raw.tamburine4_44100
				        																	));
					
			// Parallel to the four tamburine resources of each rate list.
			List<String> s7_names = new ArrayList<String>(Arrays.asList("Tamburine1",
																		"Tamburine2",
																		"Tamburine3",
																		"Tamburine4"
																       ));
					
			// List position 6, so it uses buffer row 5.
			ToneMatrixSample tamburineSample = new ToneMatrixSample((byte)0, 21, R.drawable.tamburine, 
																	  R.color.matrix_ta,
																	  s7_raws_11025,
																	  s7_raws_16000,
																	  s7_raws_22050,
																	  s7_raws_32000,
																	  s7_raws_44100,
																	  "tamburine", 
																	  s7_names);
			sounds.add(tamburineSample);
														
			//Sample8 - claps
			List<Integer> s8_raws_11025 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.claps1_11025,
																					R.raw.claps2_11025,
																					R.raw.claps3_11025,
																					R.raw.claps4_11025
			        																	));
					
			// Four claps variants per rate, in the same order in each list.
			List<Integer> s8_raws_16000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.claps1_16000,
																					R.raw.claps2_16000,
																					R.raw.claps3_16000,
																					R.raw.claps4_16000
			        																	));
					
			List<Integer> s8_raws_22050 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.claps1_22050,
																					R.raw.claps2_22050,
																					R.raw.claps3_22050,
																					R.raw.claps4_22050
			   																	));
					
			List<Integer> s8_raws_32000 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.claps1_32000,
																					R.raw.claps2_32000,
																					R.raw.claps3_32000,
																					R.raw.claps4_32000
			        																	));
					
			List<Integer> s8_raws_44100 = new ArrayList<Integer>(Arrays.asList(
																					R.raw.claps1_44100,
																					R.raw.claps2_44100,
																					R.raw.claps3_44100,
																					R.raw.claps4_44100
				        																	));
					
			// Parallel to the four claps resources of each rate list.
			List<String> s8_names = new ArrayList<String>(Arrays.asList("Claps1",
																		"Claps2",
																		"Claps3",
																		"Claps4"
																       ));
					
			// List position 7 is the last entry. It uses buffer row 6, which is why the buffer
			// array needs seven rows.
			ToneMatrixSample clapsSample = new ToneMatrixSample((byte)0, 22, R.drawable.claps, 
																  R.color.matrix_cl,
																  s8_raws_11025,
																  s8_raws_16000,
																  s8_raws_22050,
																  s8_raws_32000,
																  s8_raws_44100,
																  "claps", 
																  s8_names);
			sounds.add(clapsSample);
			

			
			//intialise PCM buffers for all samples
		    initSampleBuffers();
			
		    //create sound spans
		    initSoundSpans();
		    
		    //start with load of all samples
		    loadSamples(false);
		
		}  
	    
	    /**
	     * Replaces any earlier buffer array, so PCM loaded before is gone until loadSamples runs
	     * again.
	     */
	    public void initSampleBuffers() {
	    	
	    	//one sound can use at most 9 blocks, each g_oneSoundBufSize bytes long
	    	Globals.pcmBuffersSamples = new byte[getNumSamples() - 1][9][Globals.g_oneSoundBufSize];
	        // getNumSamples() - 1 leaves out the sine entry. With the eight groups from init this
	        // gives 7 rows, numbered 0 to 6.
	        for (int s = 0; s < getNumSamples() - 1; s++) {
	        	for (int b = 0; b < 9; b++) {
	        		Arrays.fill(Globals.pcmBuffersSamples[s][b], (byte)0);
	        	}
	        }
	        

	    }
	    
	    /**
	     * Must run after the list is filled, since the row count comes from getTotalNumSounds. It
	     * also replaces any earlier span array, so loaded block counts are lost until the samples
	     * are loaded again.
	     */
	    public void initSoundSpans() {
	    	//one row per sound (notes + samples without the sine wave) and 2 columns:
	    	//number of used buffer blocks and current block index
	    	Globals.a_soundSpans = new byte[getTotalNumSounds()][2];
	    	
	    	//notes
	    	for (int i = 0; i < Globals.notes.length; i++) {
	    		// Note rows start as using 8 blocks, with the current block index set to 0.
	    		// Nothing is loaded into them here.
	    		Globals.a_soundSpans[i][0] = 8;
	    		Globals.a_soundSpans[i][1] = 0;
	    	}

	    	//sampleSounds: bassdrum, etc.
	        for (int i = Globals.notes.length; i < getTotalNumSounds(); i++) {
	        	// Sample rows start at zero blocks. loadSample overwrites column 0 with the real
	        	// block count once a resource is read.
	        	Globals.a_soundSpans[i][0] = 0;
	    		Globals.a_soundSpans[i][1] = 0;
	        }
	        
	     }
	    
	    /**
	     * Needs a_soundSpans to be sized for the current list already. Otherwise indexing by
	     * getTotalNumSounds runs past its rows.
	     */
	    public void resetSoundSpans() {
	    	//keep the number of used blocks, reset only the current block index
	    	for (int i = 0; i < Globals.notes.length; i++) {
	    		// Only column 1 is cleared. The block counts in column 0 stay, so there is no need
	    		// to reload anything.
	    		Globals.a_soundSpans[i][1] = 0;
	    	}
	    	
	    	//sampleSounds: bassdrum, etc.
	        for (int i = Globals.notes.length; i < getTotalNumSounds(); i++) {
	        	Globals.a_soundSpans[i][1] = 0;
	        }
	    }
	    
	    /**
	     * In this accessor and the ones after it, index is a list position with the sine entry at
	     * 0. loadSample's index skips the sine entry instead. An out-of-range index makes List.get
	     * throw IndexOutOfBoundsException.
	     */
	    public String getGeneralSampleName(int index) {
	        return sounds.get(index).getGeneralSampleName();
	    }
	    
	    public int getSampleIcon(int index) {
	        return sounds.get(index).getSampleImage();
	    }
	    
	    /**
	     * Counts the sine entry as well, so this is 8 after one init call.
	     */
	    public int getNumSamples() {
	        return sounds.size();
	    }
	    
	    /**
	     * The sine entry gets no span row, so with eight entries and N notes there are N + 7 rows.
	     */
	    public int getTotalNumSounds() {
	        return sounds.size() + Globals.notes.length - 1;	//the sine wave sample is not counted as a sound
	    }
	    
	    /**
	     * Returns the chosen variant position within the group, as stored by the entry.
	     */
	    public byte getActSample(int index) {
	        return sounds.get(index).getActSample();
	    }
	    
	    /**
	     * Changing the variant does not reload any PCM. loadSample or loadSamples has to be called
	     * for the buffers to match.
	     */
	    public void setActSample(int index, byte actSample) {
	         sounds.get(index).setActSample(actSample);
	    }
	    
	    public String getActSampleName(int index) {
	        return sounds.get(index).getActSampleName();
	    }
	    
	    public int getSampleColor(int index) {
	        return sounds.get(index).getSampleColor();
	    }
	    
	    public String[] getSampleNames(int index) {
	        return sounds.get(index).getSampleNames();
	    }
	    
	    /**
	     * Returns the group's resources as an array. Which rate list it uses is decided inside the
	     * entry.
	     */
	    public Integer[] getSampleRaws(int index) {
	        return sounds.get(index).getSampleRaws();
	    }
	    
	    /**
	     * This is the resource id that loadSample opens for the entry at this position.
	     */
	    public Integer getActSampleRaw(int index) {
	        return sounds.get(index).getActSampleRaw();
	    }
	    
	    /**
	     * index is a buffer row, so 0 is the bassdrum group at list position 1 and the span row is
	     * notes.length + index.
	     */
	    public void loadSample(int index, boolean resetSoundSpans) {
	    	
	    	// Opening, sizing and reading all happen before any copy into the shared arrays. If a
	    	// NotFoundException or IOException is caught, buffers and spans are left exactly as
	    	// they were.
	    	try {
	    		// index + 1 moves from the buffer row to the list position, stepping over the sine
	    		// entry.
	    		InputStream ins = ctx.getResources().openRawResource(getActSampleRaw(index + 1));
	    		
	    		//get sample size
	    		int size =  ins.available();
	    		
	    		//get number of needed blocks
	    		byte indx;
	    		// Rounds up to whole blocks. With a block size of 1000 bytes, a 2500-byte sample
	    		// leaves a remainder of 500, giving 2 + 1 = 3 blocks. A 2000-byte sample takes the
	    		// else branch and gives exactly 2. A size of 0 gives 0 blocks, so nothing is
	    		// copied and the span count becomes 0.
	    		if (size % Globals.g_oneSoundBufSize != 0) {
	    			indx = (byte)((size / Globals.g_oneSoundBufSize) + 1);
	    		}
	    		else { //exactly a multiple of the block size
	    			indx = (byte)(size / Globals.g_oneSoundBufSize);
	    		}
	    		
	    		//if sample needs more than 9 blocks, which is the maximum for one sample,
	    		//use only beginning of sample
	    		if (indx > 9) indx = 9;
     		
	    	     // Sized to the rounded-up block count, capped at 9 blocks. The part past the real
	    	     // data stays zero, so the last block is padded with silence.
	    	     byte[] pcmSample = new byte[indx * Globals.g_oneSoundBufSize];
	    	     Arrays.fill(pcmSample, (byte)0);
	    	
	    	     // The stream is handed to the storage helper, which returns the bytes that are
	    	     // copied in the next step.
	    	     byte[] bytes = Globals.storage.loadSample(ins);
	    	     
	    	   //copy sample data to pcmSample buffer
	    	   System.arraycopy(bytes, 0, pcmSample, 0, Math.min(bytes.length, pcmSample.length));
	     
	    	   //copy whole sample into block
	    	   for (int b = 0; b < indx; b++) {
	    		   // Copies only blocks 0 to indx - 1. Any higher blocks in this row keep whatever
	    		   // an earlier, longer sample put there.
	    		   System.arraycopy(pcmSample, b * Globals.g_oneSoundBufSize, Globals.pcmBuffersSamples[index][b], 0, Globals.g_oneSoundBufSize); 
	    	   }
	    	   
	    	   //set number of used buffer blocks
	    	   Globals.a_soundSpans[index + Globals.notes.length][0] = indx;
	    	   
	    	   // When init loads, the index is already 0 from initSoundSpans, so false is passed
	    	   // there. Later reloads pass true to restart the current block index.
	    	   if (resetSoundSpans) Globals.a_soundSpans[index + Globals.notes.length][1] = 0;
	    	 		    	    	
	    	 } catch (Resources.NotFoundException e) {
	    		 //do nothing
	    		 } catch (IOException e) {
	    			//do nothing
	    		 }
	    	}
	    
	    /**
	     * Runs over buffer rows 0 to getNumSamples() - 2. These are the seven groups after the
	     * sine entry, each loaded with its currently active variant.
	     */
	    public void loadSamples(boolean resetSoundSpans) {
	    	for (int i = 0; i < getNumSamples() - 1; i++) {
	    		loadSample(i, resetSoundSpans);
	    	}
	    }
	    
	    /**
	     * Layout: one count byte, then one active-variant byte per list entry, including the sine
	     * entry. With eight entries that gives 9 bytes: [8, a0, a1, ..., a7].
	     */
	    public byte[] getBytes() {
	    	
	    	byte[] buff = new byte[getNumSamples() + 1];
	    	
	    	int soundNumIdx = 0;
	    	// The count is cast to a byte, so it is stored correctly only while the list has at
	    	// most 127 entries.
	    	buff[soundNumIdx++] = (byte)getNumSamples();
	    	
	    	
	    	//active sample index of each sound
	    	for (int s = 0; s < getNumSamples(); s++) {
	    		// Entries are written in list order, so reading the bytes back relies on the
	    		// groups being added in the same order as in init.
	    		buff[soundNumIdx++] = getActSample(s);
	    	}
	    	
	    	return buff;
	    }
	    
	 
	}
