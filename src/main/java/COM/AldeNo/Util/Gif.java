package COM.AldeNo.Util;

/**
 * Image data served as it is.
 */
public class Gif
{
	/**
	 * A GIF89a image of 1x1 pixel whose only color is transparent.
	 */
	public static final byte[] invisibleBits = {
		'G', 'I', 'F', '8', '9', 'a',
		1, 0, 1, 0,                 // width 1, height 1
		(byte) 0x80, 0, 0,          // global color table of 2 colors, background 0
		0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
		0x21, (byte) 0xF9, 4, 1, 0, 0, 0, 0, // graphic control: color 0 is transparent
		0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0,     // image at 0,0 of 1x1
		2, 2, 0x44, 1, 0,           // LZW code size 2, one data block
		0x3B                        // trailer
	};
}
