package app.render;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 *	M3G quad renderer
 *
 */
public class QuadRenderer  
{
	// Render flags
	public static final int FLAG_NONE	= 0;
	public static final int FLAG_ADDITIVE	= 8;	// Additive alpha blending
	public static final int FLAG_2		= 2;
	public static final int FLAG_4		= 4;
	public static final int FLAG_BLEND	= 16;	// Alpha blending (ignored when FLAG_ADDITIVE is set)
	public static final int FLAG_32		= 32;
	public static final int FLAG_64		= 64;
	public static final int FLAG_1024		= 1024;
	
	public static final int FLAG_SOLID_COLOR =128;	// Solid default color
	public static final int FLAG_QUAD_COLORS =256;	// One vertex color per quad
	public static final int FLAG_TEXTURE =512;		// Texture
	public static final int FLAG_ALPHA =2048;	// Alpha blending
	public static final int FLAG_4096 =4096;
		  
	//member variables
	Graphics3D g3d;
		
	// vertex position array
	VertexArray vertices = new VertexArray(512, 3, 2);
	
	VertexArray normals;
	
	// texture coordinate array
	VertexArray texCoords = new VertexArray(512, 2, 2);

	// vertex color array
	VertexArray colors;

	// vertex buffer
	VertexBuffer vb = new VertexBuffer();
		
	// strip indices only triangle strip array is supported
	TriangleStripArray strip;

	// appearance information
	Appearance ap = new Appearance();

	// compositing mode
	CompositingMode cm = new CompositingMode();
	
	// camera
	Camera cam;
	/**
	 * Each quad is split into two separate triangles (0,1,2) and (2,3,0) over its four corner
	 * vertices, so every quad owns vertices 4q to 4q+3.
	 */
	int[] sInd = {0, 1, 2, 2, 3, 0};
	
	// polygon mode object, culling disabled
	PolygonMode pmTex = new PolygonMode();
	
	//single quad strips
	TriangleStripArray strips[] = new TriangleStripArray[128];
	
	int counter =0;
	
	// constructor
	public QuadRenderer() 
	{
		// no culling
		pmTex.setCulling(PolygonMode.CULL_NONE);
		buildStrips(256);
	}

	/**
	 *  build the triangle strip arrays
	 * @param n
	 */
	void buildStrips(int n) 
	{
		// strips[k] draws k+1 quads: 2*(k+1) strips of 3 indices each. For k=1 that is 4 strips
		// and 12 indices over vertices 0 to 7.
		for (int k = 0; k < strips.length; k++) 
		{
			// strips
			int[] sLen = new int[2 * (k + 1)];
			int[] indices = new int[3 * sLen.length];

			// length array
			for (int i = 0; i < sLen.length; i++) 
			{
				// A strip length of 3 makes every strip one independent triangle, so quads never
				// connect to each other.
				sLen[i] = 3;
			}

			// first vertex of the current quad
			int patch;

			// local counter
			patch = 0;

			// build the indices for the strip array
			for (int i = 0; i < indices.length; i += 6) 
			{
				// The shared pattern is shifted by the quad's first vertex; the second quad gets
				// 4,5,6,6,7,4.
				for (int j = 0; j < 6; j++) 
				{
					indices[i + j] = sInd[j] + patch;
				}
				patch += 4;
			}

			// create a strip element
			strips[k] = new TriangleStripArray(indices, sLen);
		}

	}

	/**
	 * Sets the graphics 3D object
	 * 
	 * @param g3d
	 */
	public void setGraphics3D(Graphics3D g3d) 
	{
		this.g3d = g3d;
	}
			
	/**
	 * Sets the camera for rendering
	 * 
	 * @param c
	 */
	public void setCamera(Camera c) 
	{
		this.cam = c;
	}

	/**
	 * Creates a Image2D object
	 * 
	 * @param fileName
	 * @param rgba			true for an RGBA image, false for an RGB image
	 * @return loaded image - Image2D
	 */
	public static Image2D loadImage(String fileName, boolean rgba) 
	{
		try 
		{
			Image tmpImg = Image.createImage(fileName);
			
			if (rgba) 
			{
				int[] tmpPxls = new int[tmpImg.getWidth() * tmpImg.getHeight()];

				tmpImg.getRGB(tmpPxls, 0, tmpImg.getWidth(), 0, 0, tmpImg.getWidth(), tmpImg.getHeight());

				byte[] byteArray = new byte[4 * tmpPxls.length];
				
				for (int i = 0; i < tmpPxls.length; i++) 
				{
					// getRGB returns 0xAARRGGBB ints. These are reordered into the R, G, B, A byte
					// order that Image2D.RGBA expects.
					byteArray[4 * i + 0] = (byte) (tmpPxls[i] >> 16);
					byteArray[4 * i + 1] = (byte) (tmpPxls[i] >> 8);
					byteArray[4 * i + 2] = (byte) (tmpPxls[i] >> 0);
					byteArray[4 * i + 3] = (byte) (tmpPxls[i] >> 24);
				}
				
				return new Image2D(Image2D.RGBA, tmpImg.getWidth(),tmpImg.getHeight(), byteArray);
			}
			
			else 
			{
				// An RGB image drops any alpha from the source.
				return new Image2D(Image2D.RGB, tmpImg);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Any load failure returns null, so callers must check before building a texture.
		return null;
	}
				

	/**
	 * 
	 * @param tex - the texture
	 * @param x1				unused
	 * @param y1				unused
	 * @param trf				the transform 
	 * @param flags				the render flags, ORed together:
	 * 		FLAG_TEXTURE     : textured, uses tex and srcTexCord
	 * 		FLAG_SOLID_COLOR : solid color srcColor[0]
	 * 		FLAG_QUAD_COLORS : one color per quad from srcColor
	 * 		FLAG_ALPHA       : alpha blending
	 * 		FLAG_ADDITIVE    : additive alpha blending
	 * 		FLAG_BLEND       : alpha blending unless FLAG_ADDITIVE is set
	 * 		without blending flags the pixels are replaced
	 * @param numQuads	 		how many quads
	 * @param srcVertPos		the array of vertex position in short s
	 * @param srcVertNormals	unused
	 * @param srcTexCord		the arrary of texture cordinates
	 * @param srcColor			the array of colors
	 */
	public void drawQuad( Texture2D tex, int x1,int y1,Transform trf, int flags, int numQuads, short[] srcVertPos, byte[] srcVertNormals, short[] srcTexCord, int srcColor[])
	{
		
		// dont render if overflow quad count. buffers wont be able fit all the coordinates in them
		if(numQuads>=128)return;
		
		// the triangle strip array of indices
		strip = strips[numQuads-1];
		
		// vertex
		vertices.set(0,numQuads*4,srcVertPos);
		// srcVertPos needs numQuads*4 vertices of three shorts, so 2 quads take 24 shorts.
		// numQuads must be 1 to 127, since strips[numQuads-1] is read. Scale 1 and no bias keep
		// the shorts as given.
		vb.setPositions(vertices, 1.0f, null);
		
		// NO colors
		vb.setColors(null);
	
		// NO Normals
		vb.setNormals(null);

		// NO Tex Coord
		vb.setTexCoords(0, null, 1.0f, null);
		
	
		// Set only for textures
		if((flags & FLAG_TEXTURE)!=0)
		{
			// Tex coordinates
			texCoords.set(0, numQuads*4, srcTexCord);
			// Texture coordinates are two shorts per vertex scaled by 1/128, so 128 maps to 1.0
			// and 64 to 0.5.
			vb.setTexCoords(0, texCoords, 1 / 128.0f, null);

		}
		
		// set the default color in case it is a solid color
		if((flags & FLAG_SOLID_COLOR)!=0)
		{
			// Default Color
			vb.setDefaultColor(srcColor[0]);

		}
		
		
		// ONLY for per-quad colors
		if((flags &FLAG_QUAD_COLORS)!=0)
		{
			// setup the color array
			colors = new VertexArray(numQuads*4, 3, 1);
			// Three bytes per vertex and four vertices per quad give 12 bytes per quad, which is
			// why i/12 is the quad index.
			byte c[] = new byte[numQuads * 4 * 3];
			
			// for all quads
			for (int i = 0; i < c.length; i += 12) 
			{
				// for all 4 vertices
				for (int j = 0; j < 4; j++) 
				{
					// Per-quad colors take red from the low byte and blue from bits 16 to 23. The
					// top byte is ignored, unlike the 0xAARRGGBB default color used with
					// FLAG_SOLID_COLOR.
					c[i + j * 3 + 0] = (byte) (srcColor[i / 12] & 0xff);
					c[i + j * 3 + 1] = (byte) ((srcColor[i / 12] >> 8) & 0xff);
					c[i + j * 3 + 2] = (byte) ((srcColor[i / 12] >> 16) & 0xff);

				}
			}
			
			// set the color
			colors.set(0, numQuads * 4, c);
			
			// set the color to the vertex buffer
			vb.setColors(colors);
		}
		
		// // setup the appearance 
		// set the polygon mode - culling etc
		ap.setPolygonMode(pmTex);
		
		// set the compositing mode
		cm.setDepthWriteEnable(false);
		// cm is shared across calls, so depth and blending are reset to REPLACE every time.
		// Otherwise a previous call's blending would carry over.
		cm.setDepthTestEnable(false);
		cm.setAlphaWriteEnable(false);
		cm.setBlending(CompositingMode.REPLACE);
		// cm is attached by reference, so the blending set below still applies to this render.
		ap.setCompositingMode(cm);
		
		
		// // Rendering  
		
		 // no texture by default
		ap.setTexture(0, null);
		
		// Only for texture
		if((flags & FLAG_TEXTURE)!=0)
			ap.setTexture(0, tex);
		
		
		 // Check which blending technique and perform				
		if ((flags & FLAG_ALPHA)!=0) 
			cm.setBlending(CompositingMode.ALPHA);
	
		// Because FLAG_ADDITIVE is tested after FLAG_ALPHA, additive blending wins when both are
		// set. FLAG_BLEND only applies when FLAG_ADDITIVE is clear.
		if ((flags & FLAG_ADDITIVE)!=0)
			cm.setBlending(CompositingMode.ALPHA_ADD);
		
		else 
		{
			if ((flags & FLAG_BLEND)!=0) 
			cm.setBlending(CompositingMode.ALPHA);
			
		}
		
		// render
		g3d.render(vb, strip, ap, trf);

	}

} // end of class
