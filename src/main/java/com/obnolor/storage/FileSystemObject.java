package com.obnolor.storage;

import android.content.Context;
import android.os.Environment;

import com.obnolor.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File helpers of the storage package. Paths are plain strings; a missing or unreadable file reads
 * as null.
 */
class FileSystemObject {
	public static boolean is_exist_file(String path){
		return new File(path).exists();
	}
	
	public static void mkdir(String path){
		new File(path).mkdirs();
	}
	
	public static Object read(String path){
		try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))){
			return in.readObject();
		}catch(Exception e){
			return null;
		}
	}
	
	public static void write(Object obj, String path){
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))){
			out.writeObject(obj);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void write_file(byte[] data, String path){
		try(FileOutputStream out = new FileOutputStream(path)){
			out.write(data);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes a file or a whole folder and tells the media store about every file removed.
	 */
	public static void delete(String path, Context context){
		ArrayList<String> removed = new ArrayList<String>();
		delete(new File(path), removed);
		for(String file : removed)
			Tools.add_media(context, file);
	}
	
	public static void delete(String path){
		delete(new File(path), new ArrayList<String>());
	}
	
	private static void delete(File file, ArrayList<String> removed){
		File[] children = file.listFiles();
		if(children != null){
			for(File child : children)
				delete(child, removed);
		}
		if(file.isFile())
			removed.add(file.getAbsolutePath());
		file.delete();
	}
	
	public static void delete_file(String file, Context context){
		if(new File(file).delete())
			Tools.add_media(context, file);
	}
	
	/**
	 * Appends the entries of one folder, not those of its subfolders.
	 */
	public static void getFiles(ArrayList<File> files, String dir){
		File[] entries = new File(dir).listFiles();
		if(entries != null)
			Collections.addAll(files, entries);
	}
	
	public static String getExternalPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
