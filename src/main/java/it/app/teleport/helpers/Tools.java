/*
 * Gathers static helpers for random index selection, a looping cross-fade slideshow over two
 * ImageViews, zip extraction and an external storage check. The random helpers feed animate. In
 * random mode it asks randIntNoIdxArray for an index not yet in randomArray and records it there,
 * so the caller's array is mutable state shared across cycles. animate schedules its next cycle
 * from the image loader's completion callback, so each cycle starts only after the next image has
 * loaded. The logging methods accept messages but discard them.
 */
package it.app.teleport.helpers;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tools {

    private static final String LOG_TAG = "TELEPORT-A";

    /**
     * Genera uin numero random
     */
    public static int randInt(int min, int max) {

        // Both bounds are inclusive, so randInt(3, 5) returns 3, 4 or 5; max below min gives
        // nextInt a non-positive bound, which throws.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Returns num distinct values from 0..max-1 in random order by shuffling the full list and
     * copying its first num entries; for example, max 5 and num 3 might give {4, 0, 2}. A num
     * above max makes subList throw.
     */
    public static int[] randIntArray(int max, int num){
        int randomArray[] = new int[num];

        ArrayList<Integer> indexList = new ArrayList<Integer>(11);

        for (int i = 0;i < max;i++){
            indexList.add(i);
        }

        Collections.shuffle(indexList);

        List<Integer> listArray = indexList.subList(0, num) ;

        for (int i = 0;i<listArray.size();i++){
            randomArray[i]=listArray.get(i);
        }

        return randomArray;
    }

    /**
     * Genera uin numero random
     */
    public static int randIntNoIdx(int min, int max, int noIdx) {

        Random rand = new Random();

        // Seeding with noIdx forces at least one draw, and the loop redraws until the value
        // differs, so min..max must hold some other value for it to end.
        int randomNum = noIdx;

        while (randomNum == noIdx){
            // nextInt is normally exclusive of the top value,
            // so add 1 to make it inclusive
            randomNum = rand.nextInt((max - min) + 1) + min;
        }

        return randomNum;
    }

    /**
     * Genera uin numero random
     */
    public static int randIntNoIdxArray(int min, int max, int noIdx[]) {

        // Excluded values are stored shifted by one and compared against a result in min..max. For
        // example, {0,2} becomes ";1;3;", so a one-based result avoids zero-based noIdx; the
        // separators keep 1 from matching inside 11. An empty noIdx throws on noIdx[0].
        Random rand = new Random();

        String concatIdx = ";";
        // Starting from an excluded value guarantees at least one draw.
        int randomNum = noIdx[0] + 1;

        for (int i = 0; i < noIdx.length; i++) {
            concatIdx += (noIdx[i] + 1) + ";";
        }

        d("**************");
        d("Indici " + concatIdx);
        // Each draw lies in min..max and is kept only once its ";n;" token is absent, so at least
        // one value of the range must stay outside the list.
        while (concatIdx.indexOf(";" + randomNum + ";") != -1) {

            // This and the other d calls go to the no-op logger and have no effect.
            d("indexOf " + randomNum + " " + concatIdx.indexOf(String.valueOf(randomNum)));

            // nextInt is normally exclusive of the top value,
            // so add 1 to make it inclusive
            randomNum = rand.nextInt((max - min) + 1) + min;
        }

        d("Numero random " + randomNum);
        d("**************");
        return randomNum;
    }

    /**
     * Animazione tra più immagini
     */
    public static void animate(final ImageLoader imageLoader, final DisplayImageOptions options, final ImageView imageView, final ImageView imageViewBis, final String[] images, final int imageIndex, final boolean forever, final int timeBetween, final boolean random, final int positionRandom, final int randomArray[]) {

        // Durations are in milliseconds. The fade-out's start offset is 500 plus timeBetween, so
        // an image stays fully visible that long and then fades over 1500 ms.
        final int fadeInDuration = 500; // Configure time values here
        final int fadeOutDuration = 1500;

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(fadeInDuration + timeBetween);
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        // In random mode the helper draws from 1..images.length, skipping each randomArray entry
        // plus one, and subtracting one yields a zero-based index absent from randomArray; for 4
        // images and randomArray {0,2} the result is 1 or 3. The pick overwrites
        // randomArray[positionRandom], so that slot must exist and the array must leave one index
        // free.
        int tmpIndex = imageIndex+1;
        if (random) {
            tmpIndex = randIntNoIdxArray(1, images.length, randomArray);
            tmpIndex = tmpIndex - 1;

            randomArray[positionRandom] = tmpIndex;

        }

        // Final so the listener can capture it; it is both the index preloaded on start and the
        // one shown on end.
        final int nextImage = tmpIndex;
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                    // imageView stays hidden until the loader reports completion, while
                    // imageViewBis already holds the next image from onAnimationStart.
                    imageView.setVisibility(View.GONE);
                int tmpIndex = 0;

                    // The end test uses imageIndex, not nextImage. Past the last position the
                    // slideshow wraps to 0 when forever is set; otherwise it shows image 0 once
                    // and schedules no further cycle.
                    if (images.length-1 > imageIndex) {
                        tmpIndex = nextImage;
                    } else{
                        if (forever) tmpIndex = 0;
                    }

                    imageLoader.displayImage(images[tmpIndex], imageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageView.setVisibility(View.VISIBLE);
                            // The next cycle starts only here, so a failed or cancelled load,
                            // whose callbacks are empty, stops the slideshow.
                            if (images.length-1 > imageIndex) {
                                // Later cycles keep the mode of the first call.
                                animate(imageLoader, options, imageView, imageViewBis, images, nextImage, forever, timeBetween, random, positionRandom, randomArray);
                            } else if (forever) {
                                animate(imageLoader, options, imageView, imageViewBis, images, 0, forever, timeBetween, random, positionRandom, randomArray);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                // When the animation starts, the next image is loaded into imageViewBis by the
                // same index rule that onAnimationEnd uses.
                if (images.length-1 > imageIndex) {
                    imageLoader.displayImage(images[nextImage], imageViewBis, options);
                } else {
                    if (forever) imageLoader.displayImage(images[0], imageViewBis, options);
                }
            }
        });
    }

    public static void unzip(String fileZip, String targetDirectory) throws IOException {
        ZipInputStream zis =
                new ZipInputStream(new BufferedInputStream(new FileInputStream(fileZip)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The target is canonicalised once, so each entry's canonical path can be compared
            // against it as a prefix.
            String targetPath = new File(targetDirectory).getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // Reject entries that would be extracted outside the target directory
                String filePath = file.getCanonicalPath();
                // Canonical paths resolve ".." segments, so an entry such as "../x" fails this
                // test. The separator suffix stops a sibling directory such as "target2" from
                // matching "target".
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Entry outside target directory: " + ze.getName());
                // Directory entries create themselves and file entries create their parent, so
                // files listed before their directory still extract; a failed mkdirs aborts the
                // whole extraction.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                // An existing file is overwritten; reads from zis return only the current entry's
                // bytes and -1 at its end.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    // Closing in finally releases the streams even when a write or the path check
                    // throws; files written before a failure remain on disk.
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    // Logging is disabled: these methods intentionally do nothing.
    public static void d(String msg){
    }
    /**
     * The Class overloads take a caller class and, like the rest, ignore every argument.
     */
    public static void d(Class aClass, String msg){
    }

    public static void w(String msg){
    }
    public static void w(Class aClass, String msg){
    }

    public static void e(String msg, Throwable err){
    }
    public static void e(Class aClass, String msg, Throwable err){
    }
}
