/*
 * Keeps a static in-memory list of camera records that is loaded from an XML file in app-private
 * storage and written back to it. init parses the file with the CamConfigFile SAX handler, turns
 * each uccam into a CAMERA_INFO, and attaches a cover JPEG from a folder under external storage.
 * The add, remove and update methods change the shared list by camera id but do nothing while it
 * is still null, so init must run first. Changes reach the file only when save_camera_list is
 * called. Each camera also gets an album folder named by its id, which the record-listing methods
 * read and reset.
 */
package com.obnolor.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Xml;

import com.obnolor.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * Storage helper functions.
 *
 */
class UCCamStorageHelper {	
    //XML element and attribute names.
 	public static final String STR_MODEL = "model";
    public static final String STR_MODE = "mode";
    public static final String STR_ID = "id";
    public static final String STR_ALIAS = "alias";
    public static final String STR_PWD = "pwd";
    public static final String STR_DDNS_HOST = "ddns_host";
    public static final String STR_DDNS_PORT = "ddns_port";
    public static final String STR_STREAM = "stream";
    public static final String STR_USER = "user";
    public static final String STR_SSL = "ssl";
    public static final String STR_CAMERA = "camera";
    public static final String STR_BUFFER_TIMER = "buffer_time";
    public static final String STR_VIDEO_SPEED_QUALITY = "video_speed_quality";
    public static final String STR_INTERNET_MODE = "internet_mode";
    public static final String STR_SSID = "camera_ssid";
    public static final String STR_MASTER = "master";
    public static final String STR_OBJ_ID = "obj_id";

	//All current cameras.
	private static List<uccam> m_uccam_list = null;
	
	//Configuration file.
	private static final String configFileName = "camconfig.txt";
	
	/**
	 * Worked out once when the class loads; the covers (<id>.jpg) and the per-camera album folders
	 * (<id>/) all sit directly under it.
	 */
	private static String OBNOLOR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/UCCAM/";
	
	/**
	 * Load camera list
	 * @param context
	 * @return
	 */
	public static ArrayList<CAMERA_INFO> init(Context context)
	{
		ArrayList<CAMERA_INFO> cameras_list = new ArrayList<CAMERA_INFO>();
		
		if(!FileSystemObject.is_exist_file(OBNOLOR_PATH))
			FileSystemObject.mkdir(OBNOLOR_PATH);
		
        // A missing file on first run, a parse error or a bad number in an attribute all land in
        // the catch, so m_uccam_list keeps its earlier value, which is null on the first call.
        try (FileInputStream in = context.openFileInput(configFileName)) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            CamConfigFile handler = new CamConfigFile();
            saxParser.parse(in, handler);
            m_uccam_list = handler.getCamList();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        if(m_uccam_list != null)
        {
        	for(uccam cam: m_uccam_list)
        	{
            	CAMERA_INFO camera_info = new CAMERA_INFO();
            	camera_info.setId(cam.id);
            	camera_info.setAlias(cam.alias);
            	camera_info.setUser(cam.user);
            	camera_info.setPwd(cam.pwd);
            	// The int flags are stored as 0 or 1 and any nonzero value counts as true.
            	camera_info.setHttps(cam.ssl != 0);
            	camera_info.set_master(cam.master != 0);
            	camera_info.set_stream(cam.stream);
            	camera_info.setModel(cam.model);
            	camera_info.setObj_id(cam.obj_id);
            	
            	try{
            		// BitmapFactory.decodeFile returns null when the cover file is missing or
            		// cannot be decoded, so such a camera simply has a null cover.
            		camera_info.SetCover(BitmapFactory.decodeFile(OBNOLOR_PATH + cam.id + ".jpg"));
            	}catch(Exception ex){
            		
            	}
            	cameras_list.add(camera_info);
            }
        }
        else
        {
        	// An empty list lets add_camera and the update methods work after a failed or
        	// first-time load, because they all skip their work while the list is null.
        	m_uccam_list = new ArrayList<uccam>();
        }
        
        return cameras_list;
	}
	
	/**
	 * update local configuration file
	 * @param context
	 */
	public static void save_camera_list(Context context)
	{
		if(m_uccam_list != null)
		{
            // MODE_PRIVATE replaces the whole file, so every camera in the list must be written on
            // each save.
            try (FileOutputStream os = context.openFileOutput(configFileName, Context.MODE_PRIVATE)) {
                OutputStreamWriter outWriter = new OutputStreamWriter (os, "UTF-8");
                
                XmlSerializer serializer = Xml.newSerializer();                  
                // The document is built in memory first and only then written to the file in one
                // piece.
                StringWriter writer = new StringWriter();                          
                     
                serializer.setOutput(writer);                                                 
                serializer.startDocument("UTF-8", true);                                             
                
                serializer.startTag("", "cameras");
                // The number attribute is written but never read, because CamConfigFile only
                // handles camera elements.
                serializer.attribute("", "number", String.valueOf(m_uccam_list.size()));
                
                for(uccam camera: m_uccam_list)
                {                   
	                serializer.startTag("", "camera");
	                
	                // Every value, numbers included, is turned into a string and passed through
	                // Tools.encrypt; CamConfigFile runs each back through Tools.decrypt and
	                // Integer.valueOf, so the attribute names must match the STR_ constants it
	                // reads.
	                serializer.attribute("", "model", Tools.encrypt(String.valueOf(camera.model)));
	                serializer.attribute("", "mode", Tools.encrypt(String.valueOf(camera.mode)));
	                
	                serializer.attribute("", "id", Tools.encrypt(camera.id));
	                serializer.attribute("", "alias", Tools.encrypt(camera.alias));
	                
	                serializer.attribute("", "ssl", Tools.encrypt(String.valueOf(camera.ssl)));
	           
	                serializer.attribute("", "user", Tools.encrypt(camera.user));
	                serializer.attribute("", "pwd", Tools.encrypt(camera.pwd));
	                
	                serializer.attribute("", "ddns_host", Tools.encrypt(camera.ddns_host));
	                serializer.attribute("", "ddns_port", Tools.encrypt(String.valueOf(camera.ddns_port)));
	                
	                serializer.attribute("", "buffer_time", Tools.encrypt(String.valueOf(camera.buffer_time)));
	                serializer.attribute("", "video_speed_quality", Tools.encrypt(String.valueOf(camera.video_speed)));
	                serializer.attribute("", "stream", Tools.encrypt(String.valueOf(camera.stream)));
	                
	                serializer.attribute("", "internet_mode", Tools.encrypt(String.valueOf(camera.internet_mode)));
	                serializer.attribute("", "camera_ssid", Tools.encrypt(camera.ssid));
	                
	                // Written on every save, although the parser treats master and obj_id as
	                // optional so that files without them still load.
	                serializer.attribute("", "master", Tools.encrypt(String.valueOf(camera.master)));

	                serializer.attribute("", "obj_id", Tools.encrypt(camera.obj_id));
	                
	                serializer.endTag("", "camera");            
                }
                
                serializer.endTag("", "cameras");                              
	            
	            serializer.endDocument();
	            
	            outWriter.write(writer.toString());          
	            outWriter.flush();
	            outWriter.close();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	}	
	
	/**
	 * Add an camera into the list
	 * @param camera
	 */
	public static void add_camera(CAMERA_INFO camera)
	{
		// Only the fields copied here come from CAMERA_INFO; mode, ddns, buffer_time, video_speed,
		// internet_mode and ssid keep the uccam defaults, such as buffer_time 100 and video_speed
		// 15.
		if(m_uccam_list != null)
		{
			uccam cam = new uccam();
			
			cam.obj_id = camera.getObj_id();
			cam.alias = camera.getAlias();
			cam.id = camera.getId();
			cam.master = camera.get_master() ? 1 : 0;
			cam.model = camera.getModel();
			cam.pwd = camera.getPwd();
			cam.ssl = camera.getHttps() ? 1 : 0;
			cam.stream = camera.get_stream();
			cam.user = camera.getUser();
			
			m_uccam_list.add(cam);
			
			// Creates the album folder that get_album_folder and get_local_records_list later use
			// for this id.
			FileSystemObject.mkdir(OBNOLOR_PATH + cam.id);
		}
	}
	
	/**
	 * Delete an camera from the list
	 * @param id
	 */
	public static void remove_camera(String id)
	{
		if(m_uccam_list != null)
		{
			// Only the first camera with a matching id is removed, and the break right after
			// remove stops the for-each loop before its iterator moves on after the list has
			// changed.
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					m_uccam_list.remove(camera);
					FileSystemObject.delete(OBNOLOR_PATH + camera.id);
					break;
				}
			}
		}
	}
	
	/**
	 * update the master flag of an camera
	 * @param id
	 * @param master
	 */
	public static void update_camera_master(String id, boolean master)
	{
		// Like the other update_camera_ methods, this changes only the first camera whose id
		// matches and leaves unknown ids unchanged; the file is not rewritten until
		// save_camera_list.
		if(m_uccam_list != null)
		{
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					camera.master = master ? 1 : 0;
					break;
				}
			}
		}
	}
	
	/**
	 * update the alias of an camera
	 * @param id
	 * @param alias
	 */
	public static void update_camera_alias(String id, String alias)
	{
		if(m_uccam_list != null)
		{
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					camera.alias = alias;
					break;
				}
			}
		}
	}
	
	/**
	 * update the user of an camera
	 * @param id
	 * @param user
	 */
	public static void update_camera_user(String id, String user)
	{
		if(m_uccam_list != null)
		{
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					camera.user = user;
					break;
				}
			}
		}
	}
	
	/**
	 * update the password of an camera
	 * @param id
	 * @param pwd
	 */
	public static void update_camera_pwd(String id, String pwd)
	{
		if(m_uccam_list != null)
		{
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					camera.pwd = pwd;
					break;
				}
			}
		}
	}
	
	/**
	 * update the https setting of an camera
	 * @param id
	 * @param https
	 */
	public static void update_camera_https(String id, boolean https)
	{
		if(m_uccam_list != null)
		{
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					camera.ssl = https ? 1 : 0;
					break;
				}
			}
		}
	}
	
	/**
	 * update the cover of an camera
	 * @param id
	 * @param cover
	 */
	public static void update_camera_cover(String id, Bitmap cover)
	{
		if(m_uccam_list != null)
		{
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					// A null cover deletes the stored JPEG, so init will then load a null cover
					// for this camera.
					if(cover == null)
					{
						FileSystemObject.delete(OBNOLOR_PATH + id + ".jpg");
						return;
					}
					
					try
					{
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			            // JPEG at quality 100; any failure is swallowed, leaving the previous file
			            // as it was.
			            cover.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			            FileSystemObject.write_file(outputStream.toByteArray(), OBNOLOR_PATH + id + ".jpg");
			            outputStream.close();
					}
					catch(Exception e)
					{
					}
					break;
				}
			}
		}
	}
	
	/**
	 * update the ID of an camera
	 * @param id
	 * @param obj_id
	 */
	public static void update_camera_obj_id(String id, String obj_id)
	{
		if(m_uccam_list != null)
		{		
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					camera.obj_id = obj_id;
					break;
				}
			}
		}
	}
	
	/**
	 * update the stream setting of an camera
	 * @param id
	 * @param stream
	 */
	public static void update_camera_stream(String id, int stream)
	{
		if(m_uccam_list != null)
		{
			for(uccam camera : m_uccam_list)
			{
				if(camera.id.equals(id))
				{
					camera.stream = stream;
					break;
				}
			}
		}
	}
	
	public static String get_album_folder(String id)
	{
		return OBNOLOR_PATH + id;
	}
	
	/**
	 * get local album list
	 */
	public static ArrayList<ALBUM_ITEM> get_local_records_list(String id)
	{
		ArrayList<ALBUM_ITEM> album_list = new ArrayList<ALBUM_ITEM>();
		String ex_album_folder = OBNOLOR_PATH + id;
		if(FileSystemObject.is_exist_file(ex_album_folder))
		{
			ArrayList<File> files = new ArrayList<File>();
			FileSystemObject.getFiles(files, ex_album_folder);
			for(int i = 0; i < files.size(); i++)
			{
				File tmp = files.get(i);
				if(tmp.isFile() == false) continue;
				
				if(tmp.length() == 0) continue;
				
				String name = tmp.getName();

				ALBUM_ITEM item = new ALBUM_ITEM();
				
				if(name.matches("^\\d{14}.png$"))					
					item.setImage(true);
				else if(name.matches("^\\d{14}.jpg$"))
					item.setImage(true);
				else if(name.matches("^\\d{14}.avi$"))
					item.setImage(false);
				else if(name.matches("^\\d{14}.3gp$"))
					item.setImage(false);
				else if(name.matches("^\\d{14}.mov$"))
					item.setImage(false);
				else if(name.matches("^\\d{14}.mp4$"))
					item.setImage(false);
				else continue;
				
				item.setSize(tmp.length());
				// Names whose digits Tools.StrToDate rejects (returns null) are skipped, not
				// listed without a date.
				Date d = Tools.StrToDate(name.substring(0, 14));
				if(d != null)
					item.setDate(d);
				else continue;
				item.setPath(tmp.getAbsolutePath());

				// Each item is put at the front, so the list comes out in the reverse of the order
				// getFiles returned.
				album_list.add(0, item);
			}
		}
		
		return album_list;
	}
	
	public static void delete_local_records_list(String id)
	{
		// Clears the album by deleting the whole folder and then creating it again empty, so later
		// listings find an existing folder.
		String path = OBNOLOR_PATH + id;
		if(FileSystemObject.is_exist_file(path))
			FileSystemObject.delete(path);
		
		FileSystemObject.mkdir(path);
	}
	
	/**
	 * configuration file xml parser
	 */	
    private static class CamConfigFile extends DefaultHandler
    {
    	private List<uccam> camList = null;
    	private uccam curCam;
    	private String tagName = null;

    	public List<uccam> getCamList()
    	{
    		return camList;
    	}

    	public void endDocument() throws SAXException 
    	{
    		super.endDocument();
    	}

    	public void endElement(String uri, String localName, String qName)throws SAXException 
    	{
    		if(qName.equals(STR_CAMERA))
    		{
    			camList.add(curCam);
    			curCam = null;
    		}
    		tagName = null;
    	}

    	public void startDocument() throws SAXException 
    	{
    		// A new list for each parse, so a handler reused for another document does not keep
    		// the old cameras.
    		camList = Collections.synchronizedList(new ArrayList<uccam>());
    	}

    	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
    	{
    		if(qName.equals(STR_CAMERA))
    		{
    			curCam = new uccam();
    			// A required attribute that does not parse as an integer throws
    			// NumberFormatException, which stops the whole parse; init catches it, so no
    			// camera from that file is loaded.
    			curCam.model = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_MODEL)));
    			curCam.mode = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_MODE)));
    			curCam.id = Tools.decrypt(attributes.getValue(STR_ID));
    			curCam.alias = Tools.decrypt(attributes.getValue(STR_ALIAS));
    			curCam.ssl = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_SSL)));
    			curCam.user = Tools.decrypt(attributes.getValue(STR_USER));
    			curCam.pwd = Tools.decrypt(attributes.getValue(STR_PWD));
    			curCam.ddns_host = Tools.decrypt(attributes.getValue(STR_DDNS_HOST));
    			curCam.ddns_port = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_DDNS_PORT)));
    			curCam.buffer_time = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_BUFFER_TIMER)));
    			curCam.video_speed = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_VIDEO_SPEED_QUALITY)));
    			curCam.stream = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_STREAM)));
    			curCam.internet_mode = Integer.valueOf(Tools.decrypt(attributes.getValue(STR_INTERNET_MODE)));
    			curCam.ssid = Tools.decrypt(attributes.getValue(STR_SSID));
    			
    			//optional attributes
    			String value = attributes.getValue(STR_MASTER);
    			// master and obj_id may be missing from the file, in which case the uccam defaults
    			// 0 and "" stay.
    			if(value != null)
    				curCam.master = Integer.valueOf(Tools.decrypt(value));
    			
    			value = attributes.getValue(STR_OBJ_ID);
    			if(value != null)
    				curCam.obj_id = Tools.decrypt(value);
    		}

    		tagName = qName;
    	}
    }

    /**
     * The stored form of one camera, with int flags (ssl, master) that init turns into booleans.
     */
    private static class uccam
    {
    	public int model = 0;
    	public int mode = 0;
    	
    	public String id = "";                
    	public String alias = "";
    	public int ssl = 0;
    	public String user = "";
    	public String pwd = "";
    	public String ddns_host = "";
    	public int ddns_port = 0;
    	public int stream = 0;
    	
    	public int buffer_time = 100;
    	public int video_speed = 15; 
    	public int internet_mode = 0;
    	public String ssid = "";
    	
    	public int master = 0;
    	public String obj_id = "";
    }
}
