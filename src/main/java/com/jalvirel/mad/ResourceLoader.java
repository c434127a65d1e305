package com.jalvirel.mad;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * UMAD RSC File Loader (plain java)
 */
public final class ResourceLoader 
{
	/** 
	 * Resource loading mode<br>
	 * <br> - 0 to load everything from the stream at once (fast - lots of memory)
	 * <br> - 1 to load resources when asked to from the stream (slower - conserves memory)
	 */
	private static int mode = 1;
	
	/** Data Input Stream */
	private static DataInputStream stream = null;
	
	/** Language index (0 for the first language block) */
	private static int language = 0;
	
	/** Pack data, stored in chunks of 15000 bytes */
	private static byte [][][] packData = null;
	
	/** Found entry offset in the pack data */
	private static int entryOffset = 0;
	
	/** packData creation sign */
	private static boolean packsLoaded = false;


	
	/** 
	 * Read a byte from the resource buffer
	 * @param offset Offset
	 * @return Byte
	 */
	private static final byte readByte(int offset, int pack) 
	{
		// Pack data is split into chunks of 15000 bytes; offset 31234 maps to chunk 2, byte 1234.
		return packData[pack][offset / 15000][offset % 15000];
	}
	
	/** 
	 * Read a 32-bit int from the resource buffer
	 * @param offset Offset
	 * @return 32-bit int
	 */
	private static final int readInt(int offset, int pack) 
	{
		// Big-endian: the bytes 0x00 0x00 0x01 0x02 give 258.
		return ((readByte(offset + 0, pack) & 0xFF) << 24) + ((readByte(offset + 1, pack) & 0xFF) << 16) +
			   ((readByte(offset + 2, pack) & 0xFF) << 8) + ((readByte(offset + 3, pack) & 0xFF) << 0);
	}
	
	/** 
	 * Read all the bytes composing a sub-resource
	 * @param offset The sub-resource offset
	 * @return The sub-resource bytes
	 */
	private static final byte[] readBytes(int offset, int pack) 
	{
		// First get the buffer size
		int size = readInt(offset, pack);
		offset += 4;
		
		// Get it
		byte[] buffer = new byte[size];
		
		for (int i = 0; i < size; i++)
		{
			buffer[i] = readByte(offset + i, pack);
		}
		
		return buffer;
	}
		
	/** Locate a resource ID in a pack */
	ResourceLoader( int ID, int pack ) 
	{
		try
		{
			int size = 0;
			int offset = 0;
			
			if ( mode == 0 )
			{
				if (packData[pack] == null) 
				{
					DataInputStream input;
					if (pack == 0) 
						input = new DataInputStream( getClass().getResourceAsStream("/res/data.res") );
					else
						input = new DataInputStream( getClass().getResourceAsStream("/res/data" + pack + ".res") );
					
					// Get the size of the resource file
					size = input.readInt();
					
					// Rounds up to whole chunks: a size of 15000 gives 1 chunk and 15001 gives 2.
					int numberOfResourceBuffers = ( (size - 1) / 15000 ) + 1 ;
					
					byte [][]IntermediateBuffer = new byte [numberOfResourceBuffers ][];
					
					// Read the resource file in as many buffers as needed
					int bytesLeft = size;
					int bytesRead = 0;
					
					for (int i=0; i < numberOfResourceBuffers; i++)
					{
						if ((bytesLeft ) > 15000)
						{
							
							bytesRead = 15000 ;
						}
						else
						{
							
							bytesRead = bytesLeft;
						}
							IntermediateBuffer[i] = new byte [bytesRead];	
							input.readFully(IntermediateBuffer[i],0,bytesRead);				
							bytesLeft -= bytesRead;
					}
					input.close();

					// Associate the new buffer to the resource loader 
					packData[pack] = IntermediateBuffer;
						
				}

				// Search for the ID in the RSC FILE
				// Word 0 holds the pack's first ID, and the difference is the index into the
				// offset table that follows it.
				if ((offset = ID - readInt(0, pack)) < 0)
				{
					System.out.println("UMAD -->> ERROR: ID " + ID + " not in pack " + pack);
					return;
				}
					
				// Table entries appear to count from after the leading size word, which the cached
				// data leaves out, hence the minus 4.
				entryOffset = readInt(4 + offset * 4, pack) - 4;
			}
			else if ( mode == 1 )
			{
				// Close the previous lookup's stream
				if ( stream != null )
					stream.close();
				// Open the resource file that contain the images  
				if ( pack == 0 )
					stream = new DataInputStream( getClass().getResourceAsStream("/res/data.res") );
				else
					stream = new DataInputStream( getClass().getResourceAsStream("/res/data" + pack + ".res") );
				
				// Skip the file size.
				stream.readInt();
			}

			if ( mode == 1 )
			{
				// Search for the ID...
				if ((offset = (ID - stream.readInt())) >= 0)
				{
					stream.skipBytes(offset * 4);
					int count;
					// Read the position of the source image
					count = stream.readInt() - 4 - ((offset + 2) * 4);
					
					// Skip count bytes : it will be the position of start of the resource.
					if ( count != stream.skipBytes(count) )
					{
						System.out.println("UMAD -->> ERROR: ID " + ID + " not in pack " + pack);
					}
				}
				else
				{
					System.out.println("UMAD -->> ERROR: ID " + ID + " not in pack " + pack);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("UMAD -->> " + e.toString());
		}
	}
	
	/* 
	 * Set the loading mode
	 * @param newMode Loading mode 
	 */	
	public static final void setMode(int newMode)
	{
		mode = newMode;
		
		// Reset the stream
		stream = null;
		
		// The 50-pack cache is made only once, so switching modes back and forth keeps packs
		// already loaded.
		if ( mode == 0 && ( packsLoaded == false ) )
		{
			// Create the array if not already done
			packData = new byte [50][][];

			for(int i=0; i < 50; i++)
			{
				packData[i] = null;
			}
			
			// Mark packs as loaded
			packsLoaded = true;
		}
	}

	/**
	 * Load the pre-transformed images from the first pack
	 * @param first First ID
	 * @param last Added to first, minus one, to get the resource ID of the list
	 */
	public static final void loadImages(int first, int last) 
	{
		loadImagePack(first, last, 0);
	}
		
	/**
	 * Load the pre-transformed images listed in resource first + last - 1 of a given pack
	 * @param first First ID
	 * @param last Added to first, minus one, to get the resource ID of the list
	 * @param pack Pack to load the images from
	 */
	public static final void loadImagePack( int first, int last, int pack ) 
	{
		int bytesLeft = 0;
		int typeFlags = 0;
		
		try
		{
    		// Positions the shared stream at the list resource, and everything below reads from
    		// it, so this works only in mode 1.
    		new ResourceLoader( first + last - 1, pack );
    		
			// Size of the index
			int size;
			size = stream.readInt();
	
			stream.skipBytes(size);
			
			// Read the size of the rest of the stream
			int imageID;
			bytesLeft = stream.readInt();
			
			byte[] buffer;
			
			while (bytesLeft > 0)
			{
				imageID = stream.readShort();
				bytesLeft -= 2;
				
				//set flag
				int flag = stream.readByte();
				bytesLeft --;
				
				// Each entry's transform holds its own flag bits only
				typeFlags = 0;
				if ((flag & 3) == 0x01)
					typeFlags |= 1;
				if ((flag & 3) == 0x02)
					typeFlags |= 2;
				if ((flag & 3) == 0x03)
					typeFlags |= 3;	
				if ((flag & 4) == 0x04)
					typeFlags |= 4;	
				
				// Read a image			
				int x = stream.readShort();
				int y = stream.readShort();
				int width = stream.readShort();
				int height = stream.readShort();
				bytesLeft -= 8;
				
				buffer = new byte[stream.readInt()];
				
				stream.readFully(buffer);
				
				Image image = Image.createImage(buffer, 0, buffer.length);
				
				bytesLeft -= buffer.length + 4;
				
				// Add this image to the pre transformed list
				// Idx
				PreTransformDrawer.preTransforms.addElement(new Integer(imageID));
				
				// Source image (set later by getImageFromPack)
				PreTransformDrawer.preTransforms.addElement(null);
				
				// Pre-transformed image
				PreTransformDrawer.preTransforms.addElement(image);
				
				// OrigX
				PreTransformDrawer.preTransforms.addElement(new Integer(x));
				
				// OrigY
				PreTransformDrawer.preTransforms.addElement(new Integer(y));
				
				// Width
				PreTransformDrawer.preTransforms.addElement(new Integer(width));
				
				// Height
				PreTransformDrawer.preTransforms.addElement(new Integer(height));
				
				// Transformation
				PreTransformDrawer.preTransforms.addElement(new Integer(typeFlags));							
			}
		}
		catch (Exception e)
		{
			System.out.println("UMAD -->> MADRessource init Exception e=" +e);
		}
	}
	
	
	/**
	 * Get a MAD image from an ID
	 * @param ID ID
	 * @return MAD image
	 */
	public static final Image getImage(int ID)
	{
		return getImageFromPack(ID, 0);
	}
	
	/**
	 * Get a MAD image from an ID in a given pack
	 * @param ID ID
	 * @param pack Pack ID
	 * @return MAD image
	 */
	public static final Image getImageFromPack( int ID, int pack )
	{
		try
		{		
			new ResourceLoader(ID, pack);
			
			byte[] buffer;
			
			if ( mode == 0 )
			{
				// In mode 0 the entry begins with a 4-byte length followed by the data.
				buffer = readBytes(entryOffset, pack);
			}
			else
			{
							// length of Buffer	
				buffer = new byte[stream.readInt()];
				stream.readFully(buffer);	
			}			
				
			Image image= Image.createImage(buffer, 0, buffer.length);

			// Set the source image of the matching pre transformations
			for (int j=0; j < PreTransformDrawer.preTransforms.size(); j=j+ 8)
			{	
				if ( ((Integer)PreTransformDrawer.preTransforms.elementAt(j+0)).intValue() == ID)
				{
					// Every pre-transform entry for this ID is linked to the newly decoded image,
					// which replaces any earlier link.
					PreTransformDrawer.preTransforms.setElementAt(image, j + 1);
				}			
			}
			
			return image;
		}
		catch(Exception e)
		{
			System.out.println("UMAD -->> MADResource.getImage error: "+e.toString());
			return null;
		}
	}

	/**
	 * Get a String from an ID
	 * @param ID ID
	 * @return String
	 */
	public static final String getString(int ID)
	{
		return getStringFromPack(ID, 0);
	}
	
	/**
	 * Get a MAD String from an ID in a given pack
	 * @param ID ID
	 * @param pack Pack ID
	 * @return MAD String
	 */
	public static final String getStringFromPack( int ID, int pack )
	 {
		try
		{		
			new ResourceLoader(ID, pack);
			
			String string;
			
			if ( mode == 0 )
			{
				// The UTF length prefix plus its own 2 bytes, so readUTF gets the complete record.
				int length = ((readByte(entryOffset, pack) & 0xFF) * 256) + 
							  (readByte(entryOffset + 1, pack) & 0xFF) + 2;
				
				byte[] buffer = new byte[length];
				
				for (int i = 0; i < length; i++)
				{
					buffer[i] = readByte(entryOffset + i, pack);
				}
				
				// This replaces the shared stream, and the next mode 1 constructor opens a fresh
				// one anyway.
				stream = new DataInputStream(new ByteArrayInputStream(buffer));
				string = stream.readUTF();
			}
			else
			{	
				string = stream.readUTF();
			}			
			
			if(string.indexOf("|") != -1)
			{
				// Multi Langage
				// Get the good langage block
				int left  = 0;
				int right = string.indexOf("|");
				int langage = 0;
				
				// Steps across "|" separators until the block for the current language index is
				// reached.
				while(langage != language && right != -1)
				{
					left = right + 1;
					right = string.indexOf("|", right + 1);
					langage++;
				}
				
				
				if(langage == language)
				{
					if(right != -1)
						string = string.substring(left, right);
					else
						string = string.substring(left);
				}
				else
				{
					// Returned when the string has fewer blocks than the language index.
					string = "Bad Language";
				}
			}
			
			
			
			return string;
		}
		catch(Exception e)
		{
			System.out.println("UMAD -->> MADResource.getString error: "+e.toString());
			return null;
		}
	}

	/**
	 * Get a MAD raw data from an ID
	 * @param ID ID
	 * @return MAD raw data
	 */
	public static final byte[] getRawData(int ID)
	{
		return getRawDataFromPack(ID, 0);
	}
	
	/**
	 * Get RawData from an ID in a given pack
	 * @param ID ID
	 * @param pack pack ID
	 * @return RawData
	 */
	public static final byte[] getRawDataFromPack( int ID, int pack )
	{
		try
		{		
			new ResourceLoader(ID, pack);
			
			byte[] buffer;
			
			if ( mode == 0 )
			{
				buffer = readBytes(entryOffset, pack);
			}
			else
			{
							// length of Buffer	
				buffer = new byte[stream.readInt()];
				stream.readFully(buffer);	
			}				

			return buffer;
		}
		catch(Exception e)
		{
			System.out.println("UMAD -->> MADResource.getRawData error: "+e.toString());
			return null;
		}
	}
	
}
