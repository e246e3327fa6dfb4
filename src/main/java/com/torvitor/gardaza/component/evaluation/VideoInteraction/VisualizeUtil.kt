/*
 * Prepares camera bitmaps for pose models, draws detected hand keypoints and measures frame
 * brightness. The pose path crops a frame to a centred square, resizes it to the model's input
 * size, then passes it to Posenet or Handpose. draw_hand paints a frame and its keypoints onto a
 * TextureView canvas, then posts that canvas. computeLumi reduces a frame to one brightness number
 * taken from its corner regions.
 */
package com.torvitor.gardaza.component.evaluation.VideoInteraction

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.Log
import android.view.TextureView
import java.io.IOException
import kotlin.math.abs

class VisualizeUtil {
    companion object{
        /**
         * Log tag used by processImage.
         */
        val TAG = "CaptureVideoActivity"

        /**
         * Compared with hand.handflag in draw_hand, so keypoints are drawn only when handflag is
         * above 0.5.
         */
        val minConfidence = 0.5
        val circleRadius = 8.0f

        fun cropBitmap(bitmap: Bitmap): Bitmap {
            // Height over width, so 1.0 means the image is already square, matching
            // modelInputRatio.
            val bitmapRatio = bitmap.height.toFloat() / bitmap.width
            val modelInputRatio = 1.0f
            var croppedBitmap = bitmap

            // Acceptable difference between the modelInputRatio and bitmapRatio to skip cropping.
            val maxDifference = 1e-5

            // Checks if the bitmap has similar aspect ratio as the required model input.
            when {
                // Returns the same bitmap object, not a copy.
                abs(modelInputRatio - bitmapRatio) < maxDifference -> return croppedBitmap
                // Example: a 480x640 portrait frame gives cropHeight 160, so rows 80 to 559 are
                // kept as a 480x480 square.
                modelInputRatio < bitmapRatio -> {
                    // New image is taller so we are height constrained.
                    val cropHeight = bitmap.height - (1.0f * bitmap.width)
                    croppedBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        (cropHeight / 2).toInt(),
                        bitmap.width,
                        (bitmap.height - cropHeight).toInt()
                    )
                }
                else -> {
                    // Example: a 640x480 landscape frame gives cropWidth 160, so columns 80 to 559
                    // are kept.
                    val cropWidth = bitmap.width - (bitmap.height / 1.0f)
                    croppedBitmap = Bitmap.createBitmap(
                        bitmap,
                        (cropWidth / 2).toInt(),
                        0,
                        (bitmap.width - cropWidth).toInt(),
                        bitmap.height
                    )

                }
            }
            return croppedBitmap
        }

        fun scaleBitmap(image:Bitmap):Bitmap{
            val height:Int=image.height
            val width:Int = image.width
            // Scales each axis separately to 480 pixels, so aspect ratio is not kept: a 640x480
            // input uses factors 0.75 and 1.0.
            val scaleWidth: Float = 480f / width
            val scaleHeight: Float = 480f / height
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleHeight)
            return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false)
        }

        @Throws(IOException::class)
        fun processImage(bitmap: Bitmap, posenet: Posenet):Person{
            /*  Crop the source image into a square  */
            val cropped_bitmap:Bitmap =cropBitmap(bitmap)
            // Resizes to 257x257 with filtering; draw_hand maps keypoints back using the same 257
            // size.
            val scaled_bitmap = Bitmap.createScaledBitmap(
                cropped_bitmap,
                257,
                257,
                true)

            val estimatedPose = posenet.estimateSinglePose(scaled_bitmap)
            Log.i(TAG,"PoseNet Success!!")
            return estimatedPose
        }

        @Throws(IOException::class)
        fun processHandImage(image:Bitmap, hand_location:Rect, handpose: Handpose):Hand{
            var crop_image = IntArray(image.width*image.height)
            image.getPixels(crop_image,0, image.width,0,0,
                image.width,image.height)
            // hand_location must lie inside the image with positive width and height, or
            // Bitmap.createBitmap throws IllegalArgumentException.
            val cropped_bitmap: Bitmap = Bitmap.createBitmap(
                image,
                hand_location.left,
                hand_location.top,
                hand_location.right - hand_location.left,
                hand_location.bottom - hand_location.top,
            )
            // Handpose receives a 256x256 input, whatever the hand box size.
            val scaled_bitmap = Bitmap.createScaledBitmap(
                cropped_bitmap,
                256,
                256,
                true)

            return handpose.estimateHandpose(scaled_bitmap)
        }

        /**
         * Mutates the caller's Paint, so every later use of it draws in red.
         */
        fun setPaint(paint:Paint){
            paint.color = Color.RED
            paint.textSize = 80.0f
            paint.strokeWidth = 8.0f
        }

        /**
         * The canvas must come from texture.lockCanvas(), because this method posts it.
         */
        fun draw_hand(canvas: Canvas,hand: Hand,bitmap:Bitmap, paint:Paint,texture:TextureView){
            // Clears the previous frame so old keypoints do not remain.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            var square_length:Int
            var left_top_x:Int
            var left_top_y:Int
            // Picks the largest centred square; a 1080x1920 canvas gives a side of 1080 and a top
            // offset of 420.
            if (canvas.height>canvas.width){
                square_length=canvas.width
                left_top_x = 0
                left_top_y = (canvas.height-canvas.width)/2
            }
            else{
                square_length=canvas.height
                left_top_y = 0
                left_top_x = (canvas.width-canvas.height)/2
            }
            var right_bottom_x= left_top_x+square_length
            var right_bottom_y= left_top_y+square_length
            setPaint(paint)
            canvas.drawBitmap(
                bitmap,
                Rect(0,0,bitmap.width,bitmap.height),
                Rect(left_top_x,left_top_y,right_bottom_x,right_bottom_y),
                paint)
            // Example: a side of 1080 gives a ratio of about 4.2, so keypoint x 128 lands near 538
            // plus left_top_x.
            val widthRatio = square_length / 257f
            val heightRatio = square_length / 257f
            for(point in hand.keyPoints){
                // handflag belongs to the whole hand, so either every keypoint is drawn or none
                // is.
                if(hand.handflag>minConfidence){
                    canvas.drawCircle(
                        point.x * widthRatio + left_top_x,
                        point.y * heightRatio + left_top_y,
                        circleRadius, paint
                    )
                }
            }

            // After posting, the canvas must not be drawn on again.
            texture.unlockCanvasAndPost(canvas)
        }
        
        fun computeLumi(image:Bitmap):Double{
            val lumi = mutableListOf<Float>()
            var pixels = IntArray(image.width*image.height)
            image.getPixels(pixels,0,image.width,0,0,
                image.width,image.height)
            // Samples every 10th column and every 16th row.
            val m = 10
            val n = 16
            for(i in 0..image.width step m){
                for(j in 0..image.height step n){
                    if( (j * image.width + i) >= image.width*image.height) break
                    // Skips a whole column in the middle 20 to 80 percent of the width.
                    if( i > 0.2 * image.width  && i < 0.8 * image.width ) break
                    // Inside edge columns, skips the middle rows, so only the four corner regions
                    // are sampled.
                    if( j > 0.2 * image.height && j < 0.8 * image.height ) continue

                    val pixel = pixels[ j * image.width + i ]
                    val r = (pixel shr 16) and 0xFF
                    val g = (pixel shr 8) and 0xFF
                    val b = pixel and 0xFF
                    // Uses the largest colour channel of each pixel, so the average lies between 0
                    // and 255.
                    lumi.add(maxOf(r, g, b).toFloat())
                }
            }
            return lumi.average()
        }
    }
}
