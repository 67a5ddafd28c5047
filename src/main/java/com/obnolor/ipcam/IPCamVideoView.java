/*
 * Shows IP camera images on one of two inflated SurfaceViews. JPEG frames and ARGB pixel arrays,
 * including false-colour thermal frames, are turned into a Bitmap and painted on the software
 * surface. H.264 and H.265 frames are sent to a MediaCodec decoder that renders directly onto the
 * hardware surface. The image setters switch between the two paths: a compressed frame with a new
 * resolution builds a decoder and shows the hardware surface, while a JPEG or ARGB image releases
 * the decoder and shows the software surface. calc_rect turns surface size, image size, zoom and
 * aspect choice into m_dest_rect, which show_image draws into and which also sets the hardware
 * surface's layout margins; touch input pans, pinch-zooms and reports taps and swipes to a
 * listener.
 */
package com.obnolor.ipcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolor.rcipcam.IR_FRAME;
import com.obnolor.rcipcam.RCIPCam;
import com.obnolor.rcipcam.VIDEO_FRAME;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers itself as its own touch listener in the constructor. A status ImageView overlays the
 * video to show the pause logo or the buffering animation.
 */
public class IPCamVideoView extends LinearLayout implements
		View.OnTouchListener {
    /**
     * Values accepted by set_type. TYPE_ROTATED_CYCLE sends JPEG frames through
     * set_rotated_cycle_jpeg and makes set_zoom, set_max_zoom, set_degree and set_keep_image_radio
     * do nothing.
     */
    static public final int TYPE_NORMAL = 0;
    static public final int TYPE_ROTATED_CYCLE = 1;
    /**
     * Gesture modes held in m_action while a touch sequence is in progress.
     */
    static private final int NONE = 0;
    static private final int DRAG = 1;
    static private final int ZOOM = 2;
    /**
     * At this zoom the image fits the surface. Dragging is ignored at this level, and swipes are
     * reported only at this level.
     */
    static private final float MIN_ZOOM = 1.0f;

    /**
     * Drives the status overlay: PLAYING hides it, PAUSING shows the start_play logo, and BUFFING
     * cycles the three loading frames once per second.
     */
    public enum STATE {
        PLAYING,
        PAUSING,
        BUFFING
    }

	/**
	 * Upper bound for both pinch zoom and set_zoom. set_max_zoom can change it but rejects values
	 * below MIN_ZOOM.
	 */
	private float MAX_ZOOM = 4.0f;
	/**
	 * m_surface_holder is drawn into with lockCanvas for bitmaps. m_surface_holder_hard supplies
	 * the output Surface for MediaCodec. The setters keep only one of the two views visible.
	 */
	private SurfaceHolder m_surface_holder = null;
	private SurfaceHolder m_surface_holder_hard = null;
	private SurfaceView m_surfaceview_video;
	private SurfaceView m_surfaceview_video_hard;
	/**
	 * True while compressed video is shown. Paths that repaint bitmaps skip show_image while it is
	 * set, because the software surface is hidden.
	 */
	private boolean m_hard_decode = false;
    /**
     * Resolution the current decoder was configured for. A value of 0 means there is no usable
     * decoder, so the next compressed frame builds one.
     */
    private int m_codec_width = 0;
    private int m_codec_height = 0;

    /**
     * Wall-clock time taken when the decoder started. Each queued frame is stamped with the
     * milliseconds elapsed since this time.
     */
    private long m_start_tick;
    private MediaCodec m_decoder = null;
    /**
     * Compressed frames waiting for a decoder input buffer, consumed oldest first.
     */
    private ArrayList<VIDEO_FRAME> m_vf_list = new ArrayList<VIDEO_FRAME >();
    /**
     * On API 21 and above, input buffer indices the codec offered while no frame was waiting.
     * set_image uses them when frames arrive.
     */
    private ArrayList<Integer> m_in_buffer_index_list = new ArrayList<Integer >();
    /**
     * Latest key frame, kept so get_bitmap can decode a still image in software while the hardware
     * path is active.
     */
    private VIDEO_FRAME m_key_vf = null;

    /**
     * Fixed temperature range used by set_ir_frame in mode 0. The setters keep m_min_temp below
     * m_max_temp.
     */
    float m_min_temp=0;
    float m_max_temp=60;
    int m_ir_disp_mode=0;

    private ImageView m_imageview_status;
    private Bitmap m_pausing_logo = null;
    private Bitmap[] m_buffing_logo = null;

    private STATE m_state = STATE.PLAYING;
    /**
     * Index into m_buffing_logo of the animation frame currently shown.
     */
    private int m_buffing_logo_offset = 0;
    private Handler m_handler = new Handler();
    /**
     * Moves to the next loading frame, wrapping from the last back to the first, and posts itself
     * again one second later. The loop ends the first time it runs and finds the state is no
     * longer BUFFING.
     */
    private Runnable m_buffing_run = new Runnable() {
            public void run() {
                if (m_state != STATE.BUFFING) {
                    return;
                }
                m_buffing_logo_offset++;
                if (m_buffing_logo_offset >= m_buffing_logo.length) {
                    m_buffing_logo_offset = 0;
                }
                m_imageview_status.setImageBitmap(m_buffing_logo[m_buffing_logo_offset]);
                m_imageview_status.setVisibility(View.VISIBLE);
                m_handler.postAtTime(m_buffing_run, SystemClock.uptimeMillis() + 1000);
            }
        };
 
    /**
     * onTouch reports CLICK for a tap that moves less than 10 pixels on both axes, and MOVE_* for
     * swipes longer than 40 pixels made at minimum zoom. A rightward finger movement is reported
     * as MOVE_LEFT and a downward one as MOVE_UP.
     */
    public interface IPCamVideoView_Listener {
        enum TOUCH_EVENT {
            CLICK,
            MOVE_UP,
            MOVE_DOWN,
            MOVE_LEFT,
            MOVE_RIGHT
        }
        void on_touch_event(TOUCH_EVENT e);
    }

    /**
     * Rotation in degrees applied to each JPEG or ARGB image after decoding and before display.
     * clear resets it to 0.
     */
    private float m_degree = 0.0f;
    /**
     * When true, calc_rect keeps the image's aspect ratio and fits it to the surface. When false,
     * the image is stretched to the surface size times the zoom.
     */
    private boolean m_keep_image_radio = true;

    /**
     * Filled behind the bitmap every time show_image draws.
     */
    public int BackgroudColor = 0xff888888;
   
    /**
     * Current software image. Each new JPEG or ARGB image recycles and replaces it. In
     * rotated-cycle mode it is a square canvas that is reused while its size stays the same.
     */
    private Bitmap m_bitmap = null;
    /**
     * Circle clip, circle border and border paint for rotated-cycle mode. They are created
     * together with the square bitmap.
     */
    private Path m_path = null;
    private Path m_border_path = null;
    private Paint m_border_paint = null;
    private IPCamVideoView_Listener m_listener = null;

    /**
     * Surface size is set by onLayout. Image size is the size of the current content, either a
     * bitmap or the codec frame; calc_rect needs both to be nonzero.
     */
    private int m_surface_width = 0;
    private int m_surface_height = 0;
    private int m_image_width = 0;
    private int m_image_height = 0;

    /**
     * Where the image is placed in surface coordinates, with an inclusive right and bottom edge.
     * When zoomed in, calc_rect reads its previous position to keep the same point at the centre.
     */
    private Rect m_dest_rect = new Rect();

    private float m_zoom = MIN_ZOOM;
    private int m_type = TYPE_NORMAL;

    /**
     * m_start_point is recorded at ACTION_DOWN to classify the gesture at ACTION_UP. m_last_point
     * makes drag offsets incremental. m_start_distance holds the finger spacing from the previous
     * move, so each pinch step scales the zoom by the ratio of the spacings.
     */
    private PointF m_start_point = new PointF();
    private PointF m_last_point = new PointF();
    private float m_start_distance = 0.0f;
    private int m_action = NONE;

    /**
     * Looks up the layout, ids and drawables by name in the host app's package. The app must
     * therefore provide layout ipcamvideoview with views video, video_hard and status, plus
     * drawables start_play and loading_step1 to loading_step3.
     */
    public IPCamVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);  
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        String package_name = context.getPackageName();
        int resource_id = getResources().getIdentifier("ipcamvideoview", "layout",package_name);
        inflater.inflate(resource_id,this); 
		
        resource_id = getResources().getIdentifier("video","id",package_name);
		m_surfaceview_video = (SurfaceView)findViewById(resource_id);
		m_surface_holder = m_surfaceview_video.getHolder();

  		m_surface_holder.setFormat(PixelFormat.RGBA_8888);

        resource_id = getResources().getIdentifier("video_hard","id",package_name);
		m_surfaceview_video_hard = (SurfaceView)findViewById(resource_id);
		m_surface_holder_hard = m_surfaceview_video_hard.getHolder();

  		m_surface_holder_hard.setFormat(PixelFormat.RGBA_8888);

		setOnTouchListener(this);

        resource_id = getResources().getIdentifier("status","id",package_name);
        m_imageview_status = (ImageView)findViewById(resource_id);
        m_imageview_status.setVisibility(View.INVISIBLE);

        resource_id = getResources().getIdentifier("start_play","drawable",package_name);
        m_pausing_logo = BitmapFactory.decodeResource(getResources(),resource_id);
 
        // Frames of the buffering animation, in the order m_buffing_run cycles through them.
        m_buffing_logo = new Bitmap[3];
        resource_id = getResources().getIdentifier("loading_step1","drawable",package_name);
        m_buffing_logo[0] = BitmapFactory.decodeResource(getResources(),resource_id);
        resource_id = getResources().getIdentifier("loading_step2","drawable",package_name);
        m_buffing_logo[1] = BitmapFactory.decodeResource(getResources(),resource_id);
        resource_id = getResources().getIdentifier("loading_step3","drawable",package_name);
        m_buffing_logo[2] = BitmapFactory.decodeResource(getResources(),resource_id);
    }

    /**
     * Lowers the current zoom when it now exceeds the new maximum and re-places the image. Only
     * the software surface is repainted; the hardware surface follows the new layout params that
     * calc_rect sets.
     */
    public void set_max_zoom(float max_zoom) {
        if (m_type == TYPE_ROTATED_CYCLE) {
            return;
        }

        if (max_zoom < MIN_ZOOM) {
            return;
        }
        MAX_ZOOM = max_zoom;
        if (m_zoom > MAX_ZOOM) {
            m_zoom = MAX_ZOOM;
            calc_rect();
            if (!m_hard_decode) {
                show_image();
            }
        }
    }

    /**
     * Values outside MIN_ZOOM..MAX_ZOOM are ignored rather than clamped. For example, with a
     * maximum of 4, set_zoom(5) leaves the zoom unchanged.
     */
    public void set_zoom(float zoom) {
        if (m_type == TYPE_ROTATED_CYCLE) {
            return;
        }

        if (zoom < MIN_ZOOM) {
            return;
        }
        if (zoom > MAX_ZOOM) {
            return;
        }
        if (zoom == m_zoom) {
            return;
        }
        m_zoom = zoom;
        calc_rect();
        if (!m_hard_decode) {
            show_image();
        }
    }

	/**
	 * Decodes the JPEG and scales it to fit the surface. It then rotates it by an angle taken from
	 * the accelerometer values and draws it centred into a square bitmap whose side is the smaller
	 * surface dimension. Everything outside the inscribed circle is blackened and a grey one-pixel
	 * ring is drawn on top.
	 */
	private void set_rotated_cycle_jpeg(byte[] jpeg,int accel_x,int accel_y,int accel_z) {
        if (jpeg == null) {
            return;
        }

        // The picture is scaled to the surface, so nothing is drawn until layout has given a size.
        if ((m_surface_width <= 0) || (m_surface_height <= 0)) {
            return;
        }

        Bitmap temp_bm = BitmapFactory.decodeByteArray(jpeg,0,jpeg.length);
        if (temp_bm == null) {
            return;
        }

        // atan of y over the length of the x,z component gives a tilt between -90 and 90 degrees.
        // A negative z mirrors it to 180-angle; otherwise negative values are shifted by 360.
        // Example: x=0, y=1, z=-1 gives atan(1)=45, then 135, then -135 after negation. If x and z
        // are both 0, the division gives infinity and atan gives ±90.
        double angle = Math.atan((double)accel_y/Math.sqrt((double)accel_x*accel_x+(double)accel_z*accel_z))*180/Math.PI;
        if (accel_z<0) {
            angle = 180-angle;
        } else if (angle<0) {
            angle += 360;
        }

        angle = -angle;

        // The scale fits the unrotated picture inside the surface. Rotation then enlarges its
        // bounding box, so the drawing offsets below can be negative and the overflow falls
        // outside the square canvas.
        float scalewh = Math.min(((float)m_surface_width)/temp_bm.getWidth(),((float)m_surface_height)/temp_bm.getHeight());
        Matrix m = new Matrix();
        m.postScale(scalewh,scalewh);
        m.postRotate((float)angle);

        temp_bm = Bitmap.createBitmap(temp_bm,0,0,temp_bm.getWidth(),temp_bm.getHeight(),m,false);

        int w = Math.min(m_surface_width,m_surface_height);
        int h = w;

        // The bitmap, clip path and border are rebuilt only when the square's side changes, for
        // example after a relayout.
        if (m_bitmap != null) {
            if ( w != m_bitmap.getWidth() || h != m_bitmap.getHeight()) {
                m_bitmap.recycle();
                m_bitmap = null;
                System.gc();
            }
        } 

        if (m_bitmap == null) {
            m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            m_path = new Path();
            m_path.addCircle(w/2, h/2, w/2, Path.Direction.CCW);
            m_border_path = new Path();
            m_border_path.addCircle(w/2, h/2, w/2, Path.Direction.CCW);
            m_border_paint = new Paint();
            m_border_paint.setColor(0xff808080);
            m_border_paint.setStyle(Paint.Style.STROKE);
            m_border_paint.setStrokeWidth(1);
            m_border_paint.setAntiAlias(true);
        }

        Canvas canvas = new Canvas(m_bitmap);
        canvas.drawBitmap(temp_bm,(w-temp_bm.getWidth())/2,(h-temp_bm.getHeight())/2,null);

        // With the DIFFERENCE clip, the following fill only reaches pixels outside the circle,
        // which turns the square's corners black.
        canvas.clipPath(m_path,Region.Op.DIFFERENCE);
        canvas.drawColor(0xff000000);

        canvas.drawPath(m_border_path, m_border_paint);

        // Leaving the hardware path: the decoder is stopped and released, queued frames are
        // dropped and the software surface is shown again. set_jpeg and the ARGB set_image repeat
        // the same steps.
        if (m_hard_decode) {
            if (m_decoder != null) {
                m_decoder.stop();
                m_decoder.release();
                m_decoder = null;
                m_codec_width=0;
                m_codec_height=0;
            }
            m_vf_list.clear();
            m_hard_decode = false;
            m_surfaceview_video_hard.setVisibility(View.INVISIBLE);
            m_surfaceview_video.setVisibility(View.VISIBLE);
        }

        // calc_rect runs only when the image size changes, so the zoom and pan position survive
        // from one same-sized frame to the next.
        if ((m_image_width != w) || (m_image_height != h)) {
            m_image_width = w;
            m_image_height = h;
            calc_rect();
        }

        show_image();
	}

	/**
	 * A null array leaves the current image in place. An undecodable JPEG frees the previous
	 * bitmap and returns without repainting, so the surface keeps showing its last posted frame.
	 */
	public void set_jpeg(byte[] jpeg) {

        if (jpeg == null) {
            return;
        }

        if (m_bitmap != null) {
            m_bitmap.recycle();
            m_bitmap = null;
            System.gc();
        }
        
        m_bitmap = BitmapFactory.decodeByteArray(jpeg,0,jpeg.length);

        if (m_bitmap == null) {
            return;
        }

        // The size is read after rotation, so a 640x480 JPEG rotated by 90 degrees is laid out as
        // 480x640.
        if (m_degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(m_degree);
            m_bitmap =  Bitmap.createBitmap(m_bitmap,0,0,m_bitmap.getWidth(),m_bitmap.getHeight(),m,false);
        }

        if (m_hard_decode) {
            if (m_decoder != null) {
                m_decoder.stop();
                m_decoder.release();
                m_decoder = null;
                m_codec_width=0;
                m_codec_height=0;
            }
            m_vf_list.clear();
            m_hard_decode = false;
            m_surfaceview_video_hard.setVisibility(View.INVISIBLE);
            m_surfaceview_video.setVisibility(View.VISIBLE);
        }
		
		int w = m_bitmap.getWidth();
		int h = m_bitmap.getHeight();
		if ((m_image_width != w) || (m_image_height != h)) {
			m_image_width = w;
			m_image_height = h;
			calc_rect();
		}
        show_image();
	}

	/**
	 * Builds a bitmap from w*h ARGB pixels in row order. A null array or a zero dimension is
	 * ignored without touching the current image.
	 */
	public void set_image(int[] argb,int w,int h) {

		if (argb==null) {
			return;
		}

        if ((w==0) || (h==0)) {
            return;
        }
 
        if (m_bitmap != null) {
            m_bitmap.recycle();
            m_bitmap = null;
            System.gc();
        }
        
        m_bitmap = Bitmap.createBitmap(argb,w,h,Bitmap.Config.ARGB_8888);
        if (m_degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(m_degree);
            m_bitmap =  Bitmap.createBitmap(m_bitmap,0,0,m_bitmap.getWidth(),m_bitmap.getHeight(),m,false);
            // The layout follows the rotated size, as in set_jpeg.
            w = m_bitmap.getWidth();
            h = m_bitmap.getHeight();
        }
        if (m_bitmap == null) {
            return;
        }

        if (m_hard_decode) {
            if (m_decoder != null) {
                m_decoder.stop();
                m_decoder.release();
                m_decoder = null;
                m_codec_width=0;
                m_codec_height=0;
            }
            m_vf_list.clear();
            m_hard_decode = false;
            m_surfaceview_video_hard.setVisibility(View.INVISIBLE);
            m_surfaceview_video.setVisibility(View.VISIBLE);
        }
		
		if ((m_image_width != w) || (m_image_height != h)) {
			m_image_width = w;
			m_image_height = h;
			calc_rect();
		}
        show_image();
	}

	/**
	 * Codec 0 goes to the JPEG path chosen by the view type. Codecs 2 and 3 are queued to a
	 * MediaCodec decoder that is rebuilt when the frame resolution changes. Any other codec value
	 * is ignored.
	 */
	public void set_image(VIDEO_FRAME vf) {
		
		// codec 0: jpeg, 2: h264, 3: h265
		if (vf.codec == 0) {
            if (m_type == TYPE_NORMAL) {
                set_jpeg(vf.data);
            } else {
                set_rotated_cycle_jpeg(vf.data,vf.accel_x,vf.accel_y,vf.accel_z);
            }
			return;
		} else if (vf.codec == 3) {
		} else if (vf.codec == 2) {
		} else {
			return;
		}

		// Dropping the bitmap on a key frame makes get_bitmap decode this newer key frame on its
		// next call.
		if (vf.key) {
			if (m_bitmap != null) {
				m_bitmap.recycle();
				m_bitmap = null;	
			}

			m_key_vf = vf;
		}

		int w = VIDEO_FRAME.get_resolution_width(vf.resolution);
		int h = VIDEO_FRAME.get_resolution_height(vf.resolution);
		if ((w == 0) || (h == 0)) {
			return;
		}

		// A new resolution, including the first frame when the codec size is 0, replaces the
		// decoder. For example, a stream changing from 1280x720 to 1920x1080 stops the old decoder
		// and configures a new one at the new size.
		if ((m_codec_height != h) || (m_codec_width != w)) {
			if (!m_hard_decode) {
				m_hard_decode = true;
				m_surfaceview_video.setVisibility(View.INVISIBLE);
				m_surfaceview_video_hard.setVisibility(View.VISIBLE);
			}
			if (m_decoder != null) {
				m_decoder.stop();
				m_decoder.release();
				m_decoder = null;
			}
			try {
				if (vf.codec == 2) {
					m_decoder = MediaCodec.createDecoderByType("video/avc");
				} else {
					m_decoder = MediaCodec.createDecoderByType("video/hevc");				
				}
			} catch (Exception e) {
                e.printStackTrace();
				m_decoder = null;
				m_codec_height = 0;
				m_codec_width = 0;
				return;
			}

			// On API 21 and above the decoder runs in asynchronous mode. The callback has to be
			// set before configure, which follows.
			if (Build.VERSION.SDK_INT>=21) {
				
				m_decoder.setCallback(new MediaCodec.Callback() {
					@Override
                    public void onInputBufferAvailable(final MediaCodec codec, final int index) {
						// If a frame is waiting, this buffer is filled and queued at once.
						// Otherwise its index is saved for set_image to use when the next frame
						// arrives.
						if (m_vf_list.isEmpty() == false) {
							ByteBuffer buf = m_decoder.getInputBuffer(index);
							buf.clear();	
							VIDEO_FRAME tmp_vf = m_vf_list.remove(0);
							buf.put(tmp_vf.data,0,tmp_vf.data.length);
							long elapsed = System.currentTimeMillis() - m_start_tick;
							try {
								m_decoder.queueInputBuffer(index,0,tmp_vf.data.length,elapsed,0);
							} catch (Exception e) {
								//ignore
							}
						} else {
							m_in_buffer_index_list.add(index);
						}
					}

					@Override
                    public void onOutputBufferAvailable(final MediaCodec codec, final int index, final MediaCodec.BufferInfo info) {
						m_decoder.releaseOutputBuffer(index,true);
					}

					@Override
                    public void onError(final MediaCodec codec, final MediaCodec.CodecException e) {
						m_decoder.reset();
						m_decoder.release();
						m_decoder=null;
						m_codec_width=0;
						m_codec_height=0;
					}

					@Override
                    public void onOutputFormatChanged(final MediaCodec codec, final MediaFormat format) {
					}
				});
			}

			try {
                MediaFormat media_format;
                if (vf.codec==2) {
                    media_format = MediaFormat.createVideoFormat("video/avc", w, h);
                } else {
                    media_format = MediaFormat.createVideoFormat("video/hevc", w, h);
                }
				// With the surface as the output and COLOR_FormatSurface, decoded frames go
				// directly to the hardware SurfaceView without being copied into app memory.
				media_format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
				m_decoder.configure(media_format, m_surface_holder_hard.getSurface(), null, 0);
				m_decoder.start();	

			} catch (Exception e) {
			    e.printStackTrace();
				// reset() exists from API 21; below it release() alone frees the decoder.
				if (Build.VERSION.SDK_INT>=21) {
					m_decoder.reset();
				}
				m_decoder.release();
				m_decoder = null;
				m_codec_width = 0;
				m_codec_height = 0;
				return;
			}
			// The size is recorded only after a successful start, so a failed configuration is
			// retried on the next frame.
			m_codec_width = w;
			m_codec_height = h;
			m_start_tick = System.currentTimeMillis();
			
			// The image size follows the codec size, so calc_rect shapes the hardware surface to
			// the stream's aspect ratio.
			m_image_width = w;
			m_image_height = h;

			calc_rect();

            // Queued frames and saved buffer indices are cleared because the indices belonged to
            // the released decoder.
            m_vf_list.clear();
            m_in_buffer_index_list.clear();
		}

		// A key frame arriving behind five or more waiting frames discards the backlog. For
		// example, with six frames queued, only the key frame remains after it is added.
		if (vf.key) {
			if (m_vf_list.size()>=5) {
				m_vf_list.clear();
			}
		}

		m_vf_list.add(vf);

		// Below API 21 the decoder is polled synchronously. Waiting frames are fed while input
		// buffers are free (timeout 0), then every ready output buffer is rendered. Any exception
		// drops the decoder so the next frame rebuilds it.
		if (Build.VERSION.SDK_INT<21) {
			try {
				while (m_vf_list.isEmpty() == false) {
					int index = m_decoder.dequeueInputBuffer(0);
					if (index<0) {
						break;
					}
					ByteBuffer[] bufs = m_decoder.getInputBuffers();

					ByteBuffer buf = bufs[index];
					buf.clear();
					VIDEO_FRAME vf1 = m_vf_list.remove(0);
					buf.put(vf1.data,0,vf1.data.length);
					long elapsed = System.currentTimeMillis() - m_start_tick;
					m_decoder.queueInputBuffer(index,0,vf1.data.length,elapsed,0);
				}			

				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				while (true) {
					int index = m_decoder.dequeueOutputBuffer(info, 0);
					if (index<0) {
						break;
					}
					m_decoder.releaseOutputBuffer(index,true);
				}
			} catch (Exception e) {
				m_decoder.stop();
				m_decoder.release();
				m_decoder = null;
				m_codec_height = 0;
				m_codec_width = 0;
			}
		}  else {
			// Pairs saved input indices with waiting frames, oldest first, until either list is
			// empty. Whatever remains waits for the callbacks or the next frame.
			while ((m_in_buffer_index_list.isEmpty() == false) && (m_vf_list.isEmpty() == false)) {
				int index = m_in_buffer_index_list.remove(0);	
				VIDEO_FRAME vf1 = m_vf_list.remove(0);

				ByteBuffer buf = m_decoder.getInputBuffer(index);
				buf.clear();	
				buf.put(vf1.data,0,vf1.data.length);
				long elapsed = System.currentTimeMillis() - m_start_tick;
				try {
					m_decoder.queueInputBuffer(index,0,vf1.data.length,elapsed,0);
				} catch (Exception e) {
					//ignore
				}
			}
		}
	}

	/**
	 * A value that would not stay below the maximum is ignored. For example, with a range of
	 * 0..60, set_min_temp(70) does nothing; to move the whole range above 60, raise the maximum
	 * first.
	 */
	public void set_min_temp(float min_temp) {
		if (min_temp < m_max_temp) {
			m_min_temp = min_temp;
		}
	}

	public void set_max_temp(float max_temp) {
		if (max_temp > m_min_temp) {
			m_max_temp = max_temp;
		}
	}

	/**
	 * Mode 0 uses the fixed range. Mode 1 uses the frame's minimum to maximum. Mode 2 uses the
	 * frame's minimum to ta+8, and mode 3 uses ta+8 to the frame's maximum. Values outside 0..3
	 * are ignored.
	 */
	public void set_ir_disp_mode(int ir_disp_mode) {
		if ((ir_disp_mode >= 0) && 
			(ir_disp_mode <= 3)) {
			m_ir_disp_mode = ir_disp_mode;
		}
	}

    /**
     * Converts a hue sector hi and a fraction f to RGB, with saturation and value at maximum. This
     * makes p 0, q 255*(1-f) and t 255*f. The default branch covers sector 5 and any other value.
     * The result is opaque and packed as 0xAARRGGBB.
     */
    static private int h2argb(int hi,float f) {
        int r=0;
        int g=0;
        int b=0;

        float s = 1.0f;
        float v = 255;

        float p = v * (1-s);
        float q = v * (1-s*f);
        float t = v * (1-s*(1-f));

        switch ( hi ) {
        case 0:
            r=Math.round(v);
            g=Math.round(t);
            b=Math.round(p);
            break;
        case 1:
            r=Math.round(q);
            g=Math.round(v);
            b=Math.round(p);
            break;
        case 2:
            r=Math.round(p);
            g=Math.round(v);
            b=Math.round(t);
            break;
        case 3:
            r=Math.round(p);
            g=Math.round(q);
            b=Math.round(v);
            break;
        case 4:
            r=Math.round(t);
            g=Math.round(p);
            b=Math.round(v);
            break;
        default:
            r=Math.round(v);
            g=Math.round(p);
            b=Math.round(q);
            break;
        }

        return 0xff000000 | b | (g<<8) | (r<<16);
    }

    /**
     * Splits a hue in degrees into a 60-degree sector and a fraction within it. For example, 120
     * gives sector 2 with fraction 0, which is pure green; 240 gives sector 4, which is pure blue;
     * 0 gives pure red.
     */
    static private int h2argb(float h) {
        int hi;
        float f;
   
        h = h / 60;
        hi = (int)Math.floor(h);
        f = h - hi;

        return h2argb(hi,f);
    }

	/**
	 * irf.to holds one temperature per pixel in row order, width*height values. Each pixel is
	 * clamped to the chosen range, coloured by hue, scaled to fit the surface and shown through
	 * the ARGB set_image, so m_degree and the software path apply to it.
	 */
	public void set_ir_frame(IR_FRAME irf) {
		if (irf == null)  {
			return;
		}

		int[] argb = new int[irf.width*irf.height];
		int index;

        float min_temp;
        float max_temp;
      
        if (m_ir_disp_mode == 0) {
            min_temp = m_min_temp;
            max_temp = m_max_temp;
        } else {
            // The copy is sorted, so the frame's own pixel order stays intact for colouring.
            float[] temps = irf.to.clone();
            Arrays.sort(temps);
            if (m_ir_disp_mode == 1) {
                min_temp = temps[0];
                max_temp = temps[temps.length-1];
            } else {
                float average = 0;
                for (int i=0;i<temps.length;i++) {
                    average += temps[i];
                }

                average = average/temps.length;
                if (m_ir_disp_mode == 2) {
                    min_temp = temps[0];               
                    max_temp = irf.ta+8;               
                } else {
                    min_temp = irf.ta+8;               
                    max_temp = temps[temps.length-1];               
                }
            }
        }

		for (int y=0;y<irf.height;y++) {
			for (int x=0;x<irf.width;x++) {
                index = y*irf.width+x;

                float temp = Math.min(max_temp,Math.max(min_temp,irf.to[index]));
                // Maps the clamped temperature to hue 240 (blue) at min_temp, falling to 0 (red)
                // at max_temp. Example: range 20..40 and temp 30 give hue 120, which is green.
                // Modes 1-3 can give an empty or inverted range (a uniform scene, or ta+8 beyond
                // the frame's extremes): then readings below min_temp are blue and the rest red.
                float h = (max_temp > min_temp) ? 240*(max_temp-temp)/(max_temp-min_temp) : ((irf.to[index] < min_temp) ? 240 : 0);

                argb[index] = h2argb(h);
			}	
		}

        // One scale factor fits the whole frame inside the surface while keeping its proportions.
        // For example, an 80x60 frame on an 800x480 surface uses min(10, 8) = 8 and becomes
        // 640x480. A zero surface size gives a zero-sized target, which set_image ignores.
        float scalewh = Math.min(((float)m_surface_width)/irf.width,((float)m_surface_height)/irf.height);

        int w1 = (int)(irf.width*scalewh);
        int h1 = (int)(irf.height*scalewh);

		int[] scaled_argb = new int[w1*h1];
		if (RCIPCam.ScaleBGRA(argb,0,0,irf.width-1,irf.height-1,irf.width,irf.height,scaled_argb,w1,h1) == true) {
            set_image(scaled_argb,w1,h1);
		}
	}

	/**
	 * Returns the view's own bitmap, which the next image or key frame recycles. On the hardware
	 * path with no bitmap, it decodes the saved key frame through RCIPCam into ARGB and caches the
	 * result. It returns null when there is neither a bitmap nor a key frame.
	 */
	public Bitmap get_bitmap() {
		if (m_bitmap != null) {
			return m_bitmap;
		}

		if (m_key_vf == null) {
			return null;
		}

		int[] argb = null;
		if (m_key_vf.codec == 3) {
			argb = RCIPCam.DecodeOneH265Keyframe2ARGB(m_key_vf.data,m_key_vf.data.length,m_key_vf.resolution);
		} else if (m_key_vf.codec == 2) {
			argb = RCIPCam.DecodeOneH264Keyframe2ARGB(m_key_vf.data,m_key_vf.data.length,m_key_vf.resolution);
		} 

		if (argb != null) {
			m_bitmap = Bitmap.createBitmap(argb,VIDEO_FRAME.get_resolution_width(m_key_vf.resolution),VIDEO_FRAME.get_resolution_height(m_key_vf.resolution),Bitmap.Config.ARGB_8888);
		}

		return m_bitmap;	
	}

	/**
	 * Resets zoom and rotation, drops the image and repaints the background on the software
	 * surface. It also releases the decoder and forgets queued frames and the key frame.
	 * m_hard_decode and the surfaces' visibility are left as they are, and the zeroed codec size
	 * makes the next compressed frame build a new decoder.
	 */
	public void clear() {
		
    	if (m_bitmap != null) {
        	m_bitmap.recycle();
        	m_bitmap = null;
    	}
 
        m_path = null;

        m_zoom = MIN_ZOOM;
        calc_rect();
        if (!m_hard_decode) {
            show_image();
        }

        if (m_decoder != null) {
            m_decoder.stop();
            m_decoder.release();
            m_decoder = null;
            m_codec_width=0;
            m_codec_height=0;
        }
        m_vf_list.clear();
        m_key_vf = null;

        m_degree = 0.0f;
    }

	public STATE state() {
        return m_state;
    }

    /**
     * Setting the current state again does nothing. Moving from BUFFING to another state does not
     * cancel the pending step; m_buffing_run sees the new state the next time it runs and stops.
     */
    public void set_state(STATE state) {

        if (m_state == state) {
            return;
        }
        m_state = state;
        // Starts the animation loop, which keeps reposting itself while the state stays BUFFING.
        // A step still pending from an earlier BUFFING is dropped, so only one loop runs.
        if (state == STATE.BUFFING) {
            m_buffing_logo_offset = 0;
            m_imageview_status.setImageBitmap(m_buffing_logo[m_buffing_logo_offset]);
            m_imageview_status.setVisibility(View.VISIBLE);
            m_handler.removeCallbacks(m_buffing_run);
            m_handler.postAtTime(m_buffing_run,SystemClock.uptimeMillis()+1000);
        } else if (state == STATE.PAUSING) {
            m_imageview_status.setImageBitmap(m_pausing_logo);
            m_imageview_status.setVisibility(View.VISIBLE);
        } else if (state == STATE.PLAYING) {
            m_imageview_status.setVisibility(View.INVISIBLE);
        }
    }

    public void set_listener(IPCamVideoView_Listener listener) {
        m_listener = listener;
    }
    
    /**
     * Affects only images decoded after the call; the current bitmap is not rotated again.
     */
    public void set_degree(float degree) {
        if (m_type == TYPE_ROTATED_CYCLE) {
            return;
        }
        m_degree = degree;
    }

    public void set_keep_image_radio(boolean keep_image_radio) {
        if (m_type == TYPE_ROTATED_CYCLE) {
            return;
        }
        m_keep_image_radio = keep_image_radio;
        calc_rect();
        if (!m_hard_decode) {
            show_image();
        }
    }
   
    /**
     * Draws the background and stretches m_bitmap into m_dest_rect. It returns without drawing
     * while the surface size is unknown or no canvas can be locked, for example before the surface
     * exists.
     */
    private void show_image() {
        if ( m_surface_height <= 0 ) {
            return;
        }

        if ( m_surface_width <= 0 ) {
            return;
        }

        Canvas c = m_surface_holder.lockCanvas();
        if (c== null) {
            return;
        }
        c.drawColor(BackgroudColor);
        if (m_bitmap != null) {
            c.drawBitmap(m_bitmap,null,m_dest_rect,null);
        }
        m_surface_holder.unlockCanvasAndPost(c);
    }
    
    /**
     * For a kept aspect ratio, the side that limits the fit is chosen by comparing ratios.
     * Example: an 800x480 surface and a 640x480 image at zoom 1 give a 640x480 rect at x=80, y=0.
     * An axis smaller than the surface is centred on it; an axis larger than the surface is
     * positioned from the previous rect.
     */
    private void calc_rect() {
        int w;
        int h;
        int x;
        int y;

        if ( m_surface_height <= 0 ) {
            return;
        }

        if ( m_surface_width <= 0 ) {
            return;
        }

        if ( m_image_width == 0 ) {
            return;
        }

        if ( m_image_height == 0 ) {
            return;
        }

        if (m_keep_image_radio) {
            float radio = (m_surface_width*1.0f)/m_surface_height;
            float radio1 = (m_image_width*1.0f)/m_image_height;
            if (radio>radio1) {
                h = (int)(m_surface_height*m_zoom);
                w = h*m_image_width/m_image_height;
            } else {
                w = (int)(m_surface_width*m_zoom);
                h = w*m_image_height/m_image_width;
            }
        } else {
            h = (int)(m_surface_height*m_zoom);
            w = (int)(m_surface_width*m_zoom);
        }

        if (w == m_surface_width) {
            x = 0;
        } else if (w < m_surface_width) {
            x = (m_surface_width-w)/2;
        } else {
            // Keeps the point under the view's centre fixed while zooming. Example: going from
            // zoom 1 (left 80, width() 639) to zoom 2 (w 1280): the offset is 400-80=320, the
            // ratio is 320/639≈0.5008, the new offset is 641, so x=-241. That lies within the
            // clamp range of -480..0.
            int last_center_x_offset = m_surface_width/2-m_dest_rect.left;
            float last_center_x_radio = ((float)last_center_x_offset)/m_dest_rect.width();
            int new_center_x_offset = (int)(w*last_center_x_radio);
            x = m_surface_width/2-new_center_x_offset;
            x = Math.max(Math.min(x,0),m_surface_width-w);
        }

        if (h == m_surface_height) {
            y = 0;
        } else if (h < m_surface_height) {
            y = (m_surface_height-h)/2;
        } else {
            int last_center_y_offset = m_surface_height/2-m_dest_rect.top;
            float last_center_y_radio = ((float)last_center_y_offset)/m_dest_rect.height();
            int new_center_y_offset = (int)(h*last_center_y_radio);
            y = m_surface_height/2-new_center_y_offset;
            y = Math.max(Math.min(y,0),m_surface_height-h);
        }

        m_dest_rect.set(x, y, x+w-1, y+h-1);

        // The hardware surface is given the rect's size and position through margins, so the
        // layout scales the decoder output. When zoomed in, the right and bottom margins become
        // negative.
        if (m_hard_decode) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
            params.leftMargin = x;
            params.topMargin = y;
            params.rightMargin = m_surface_width-x-w;
            params.bottomMargin = m_surface_height-y-h;
            m_surfaceview_video_hard.setLayoutParams(params);
        }
    }

    /**
     * Pans the current rect by a drag offset, only along axes where the image is larger than the
     * surface. The new position is clamped between surface size minus width and 0, so no gap opens
     * at an edge. Example: left -241, width 1280 and surface 800, dragged by +300, stops at 0.
     */
    private void calc_rect(int x_offset,int y_offset) {
        int x = m_dest_rect.left;
        int y = m_dest_rect.top;
        // the rect is stored with an inclusive right/bottom edge
        int w = m_dest_rect.width()+1;
        int h = m_dest_rect.height()+1;

        if ( m_dest_rect.width() > m_surface_width ) {
            x = Math.max(Math.min(m_dest_rect.left+x_offset,0),m_surface_width-m_dest_rect.width());
        }

        if ( m_dest_rect.height() > m_surface_height ) {
            y = Math.max(Math.min(m_dest_rect.top+y_offset,0),m_surface_height-m_dest_rect.height());
        }

        m_dest_rect.set(x,y,x+w-1, y+h-1);

        if (m_hard_decode) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
            params.leftMargin = x;
            params.topMargin = y;
            params.rightMargin = m_surface_width-x-w;
            params.bottomMargin = m_surface_height-y-h;
            m_surfaceview_video_hard.setLayoutParams(params);
        }
    }

	/**
	 * Unknown types are ignored. Switching to TYPE_ROTATED_CYCLE forces a kept aspect ratio and
	 * minimum zoom but does not re-place or repaint the image; the next frame does that.
	 */
	public void set_type(int type) {
        if (type==m_type) {
            return;
        }

        if (type==TYPE_NORMAL) {
            m_type = type;
        } else if (type==TYPE_ROTATED_CYCLE) {
            m_type = type;
            m_keep_image_radio = true;
            m_zoom = MIN_ZOOM;
        }
	}

	/**
	 * Distance between the first two pointers. Callers use it only when a second pointer is down
	 * or the move has more than one pointer.
	 */
	private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
	
    /**
     * The size is taken only when the bounds changed. The rect is recomputed once an image size is
     * known, and only the software surface is repainted here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed,l,t,r,b);
        if (changed) {
            int w = (r-l+1);
            int h = (b-t+1);
            
            if (h>0) {
                m_surface_height = h;
            } else {
                m_surface_height = 0;
            }
            
            if (w>0) {
                m_surface_width = w;
            } else {
                m_surface_width = 0;
            }

            if ((m_image_width != 0) && (m_image_height != 0)) {
                calc_rect();
            }

            if (!m_hard_decode) {
                show_image();
            }
        }
    }

	/**
	 * DOWN starts a drag. A second finger more than 10 pixels from the first switches to pinch
	 * zoom. Lifting any non-final pointer sets the mode to NONE, so the finger that remains
	 * neither pans nor zooms until a new gesture begins. Returning true consumes every event in
	 * the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
            m_start_point.set(event.getX(),event.getY());
            if (m_type != TYPE_ROTATED_CYCLE) {
                m_last_point.set(m_start_point);
                m_action = DRAG;
            }
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
            if (m_type != TYPE_ROTATED_CYCLE) {
                final float distance = spacing(event);
                if (distance > 10f) {
                    m_action = ZOOM;
                    m_start_distance=distance;
                }
            }
			break;
			
		case MotionEvent.ACTION_MOVE:
            if (m_type != TYPE_ROTATED_CYCLE) {
                if (m_action == DRAG) {
                    // At minimum zoom the image already fits the surface, so there is nothing to
                    // pan.
                    if (m_zoom == MIN_ZOOM) {
                        break;
                    }   
                    PointF current_point = new PointF();
                    current_point.set(event.getX(),event.getY());
                    int x_offset = (int)(current_point.x)-(int)(m_last_point.x);
                    int y_offset = (int)(current_point.y)-(int)(m_last_point.y);
                    m_last_point.set(current_point);

                    calc_rect(x_offset,y_offset);

                    if (!m_hard_decode) {
                        show_image();
                    }
                } else if (event.getPointerCount()!=1) {
                    final float distance = spacing(event);
                    // The zoom is scaled by the change in finger spacing since the previous move,
                    // then clamped. For example, spacing growing from 200 to 300 at zoom 1.5 gives
                    // 2.25.
                    m_zoom *=  distance/m_start_distance;
                    m_zoom = Math.max(MIN_ZOOM,Math.min(m_zoom,MAX_ZOOM));
                    m_start_distance=distance;
                    calc_rect();
                    if (!m_hard_decode) {
                        show_image();
                    }
                }
            }
			break;

		case MotionEvent.ACTION_POINTER_UP:
			m_action = NONE;
			break;

		case MotionEvent.ACTION_UP:
            
            if (m_listener != null) {
                PointF current_point = new PointF();
                current_point.set(event.getX(),event.getY());
                int x_offset = (int)(current_point.x)-(int)(m_start_point.x);
                int y_offset = (int)(current_point.y)-(int)(m_start_point.y);

                // Tap and swipe checks use the net movement from DOWN to UP. The tap limit of 10
                // pixels is below the swipe limit of 40, so one release never reports both.
                if (Math.abs(x_offset)<10 && Math.abs(y_offset)<10) {
                    m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.CLICK);
                } 

                if (m_zoom == MIN_ZOOM) {
                    // The axis with the larger movement decides the swipe. For example, an offset
                    // of (+60, -20) is reported as MOVE_LEFT.
                    if (Math.abs(x_offset)>=Math.abs(y_offset)) {
                        if (x_offset>40) {
                            m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_LEFT);
                        } else if (x_offset<-40) {
                            m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_RIGHT);
                        }
                    } else {
                        if (y_offset>40) {
                            m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_UP);
                        } else if (y_offset<-40) {
                            m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_DOWN);
                        }
                    }
                }
            }

			m_action = NONE;
			break;
		}
		return true;
	}
}
