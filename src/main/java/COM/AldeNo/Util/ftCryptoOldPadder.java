package COM.AldeNo.Util;

import talletix.CipherException;
import talletix.Padding;

/* Zero-byte padder kept for backward compatibility with the old cipher. */
class ftCryptoOldPadder extends Padding {

	@Override
	public String algName ( ) { return "ftCryptoPadder"; }

	@Override
	public byte[] pad ( byte[] in, int nBlockSize )
	    throws CipherException
	{
		byte[] byRC;
		int nInSize = in.length;

		// 1. Need to adjust the size of the incoming array.
		int nNeeded = nInSize % nBlockSize;
		if ( nNeeded == 0 )
			byRC = in;
		else {
			nNeeded = nBlockSize - nNeeded;
			byte[] byNew = new byte[nInSize+nNeeded];

			// (a) copy the original array
			int ni;
			for ( ni=0; ni < nInSize; ++ni )
				byNew[ni] = in[ni];

			// (b) fill the rest with NULLs
			for ( ni = nInSize; ni < byNew.length; ++ni )
				byNew[ni] = 0;

			byRC = byNew;
		}

		return byRC;
	}
	
	@Override
	public byte[] unpad ( byte[] in )
	    throws CipherException
	{
		byte[] byRC;

		// 1. Need to lop off any trailing NULL
		//    bytes that we previously added...
		int nBadBytes = 0;
		for ( int ni = in.length-1; ni >= 0; --ni ) {
			if ( in[ni] != 0 )
				break;
			++nBadBytes;
		}

		if ( nBadBytes == 0 )
			byRC = in;
		else {
			int nNewSize = in.length - nBadBytes;
			byte[] byNew = new byte[nNewSize];
			for ( int ni=0; ni < nNewSize; ++ni )
				byNew[ni] = in[ni];
			byRC = byNew;
		}

		return byRC;
	}
}
