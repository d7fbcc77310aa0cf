/*
 * Holds a reference to an Image, loaded by name through Movie.createImage or given directly; after
 * flush() drops it, getImage() returns null.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Image;

public class ImagePointer
{

        private Image image;

        public ImagePointer(String image) throws Exception
        {
                this(Movie.createImage(image));
        } // ImagePointer(String)

        public ImagePointer(Image image)
        {
                this.image = image;
        } // ImagePointer(Image)

        public void flush()
        {
                image = null;
        } // flush()

        public Image getImage()
        {
                return image;
        } // getImage()
} // class ImagePointer
