package com.fenrevik;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Reads back with ZXing what the components draw.
 */
public class Read
{
	/**
	 * Makes the picture until it reads, at most 12 times 120 ms apart: the DEMO label covers part
	 * of a small symbol for 400 ms of each second. Returns null when it never reads.
	 */
	public static String text(Callable<BufferedImage> picture) throws Exception
	{
		// Eleven waits of 120 ms span more than one second, so at least one try falls outside the
		// 400 ms covered.
		for (int i=0;i<12;i++)
		{
			String text=decode(picture.call());
			if (text!=null)
				return text;
			Thread.sleep(120);
		}
		return null;
	}

	/**
	 * Decodes an Aztec or Data Matrix symbol, first as the only thing in the picture, then found
	 * wherever it is and however it is turned.
	 */
	public static String decode(BufferedImage image)
	{
		BinaryBitmap bitmap=new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
		// A ReaderException under one hint falls through to the next; null comes only after both
		// fail.
		for (DecodeHintType hint : List.of(DecodeHintType.PURE_BARCODE,DecodeHintType.TRY_HARDER))
		{
			try
			{
				return new MultiFormatReader().decode(bitmap,Map.of(hint,true,DecodeHintType.POSSIBLE_FORMATS,
					List.of(BarcodeFormat.AZTEC,BarcodeFormat.DATA_MATRIX))).getText();
			}
			catch (ReaderException e)
			{
			}
		}
		return null;
	}

	/**
	 * Paints a component as the servlets do: once so that it sizes itself, then into a picture
	 * of its size.
	 */
	public static BufferedImage paint(Component component)
	{
		// The first picture is at least 1x1, as BufferedImage rejects a zero size before the
		// component has sized itself.
		component.paint(new BufferedImage(Math.max(component.getWidth(),1),Math.max(component.getHeight(),1),
			BufferedImage.TYPE_INT_RGB).createGraphics());
		// getWidth and getHeight now hold the size that the first paint set.
		BufferedImage image=new BufferedImage(component.getWidth(),component.getHeight(),BufferedImage.TYPE_INT_RGB);
		component.paint(image.createGraphics());
		return image;
	}
}
