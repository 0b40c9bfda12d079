package com.renvozo.meitupic.materialcenter.core.fonts;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于解析出TrueType字体文件中的字体名称.
 */
public class TtfNameParser {
	private static class NameTableHeader {
		/** format selector(always 0) */
		int format;
		
		/** Number of name records */
		int count;
		
		/** Offset to start of string storage(from start of table) */
		int stringOffset;
	}
	private static class TableDirectoryEntry {
		/** Table identifier */
		String tag;
		
		/** CheckSum for this table */
		int checksum;
		
		/** Offset from start of TrueType font */
		int offset;
		
		/** Length of this table */
		int length;
	}
	private static class NameRecord {
		/** Unicode = 0, Microsoft = 3 */
		int platformId;
		
		/** 0 = default semantics, 1 = Microsoft UGL symbol set, 10 = Microsoft full Unicode */
		int encodingId;
		
		/** Language ID */
		int languageId;
		
		/** 
		 * Name identifiers:
		 * 0---Copyright Notice
		 * 1---Font Family name, without vendor extensions
		 * 2---Font Subfamily name, without vendor extensions(regular, italic, bold, bold italic)
		 * 3---Unique font identifier
		 * 4---Full font name, including vendor extensions
		 * 5---Version string
		 * 6---Postscript name(without spaces)
		 * 7---Trademark
		 * 8---Manufacturer name
		 * 9---Designer name
		 * 10---Description, suitable for display purposes
		 * 11---URL of type vendor
		 * 12---URL of typograph designer
		 * 13---License description
		 * 14---URL where additional license info can be found
		 */
		int nameId;
		
		/** Name string length */
		int length;
		
		/** Name string offset */
		int offset;
	}
	public static int COPYRIGHT_ID = 0;
	public static int FAMILY_ID = 1;
	public static int SUBFAMILY_ID = 2;
	public static int UNIQUE_ID = 3;
	public static int FULL_NAME_ID = 4;
	public static int VERSION_ID = 5;
	public static int POSTSCRIPT_NAME_ID = 6;
	public static int TRADEMARK_ID = 7;
	public static int MANUFACTURER_ID = 8;
	public static int DESIGNER_ID = 9;
	public static int DESCRIPTION_ID = 10;
	public static int VENDOR_URL_ID = 11;
	public static int DESIGNER_URL_ID = 12;
	public static int LICENSE_ID = 13;
	public static int LICENSE_URL_ID = 14;
	
	/**
	 * Maps nameId to its string. A later record with the same nameId, such as another platform or
	 * language, overwrites the earlier one.
	 */
	private Map<Integer, String> nameTable = new HashMap<Integer, String>();
	
	
	/**
	 * 获取字体的全名称
	 * 
	 * 如果获取不到全名称的属性，则使用简短的名称属性
	 */
	public String getFullName() {
		if(nameTable.containsKey(FULL_NAME_ID)) {
			return nameTable.get(FULL_NAME_ID);
		} else if(nameTable.containsKey(FAMILY_ID)) {
			return nameTable.get(FAMILY_ID);
		} else {
			return "";
		}
	}
	
	/**
	 * 获取字体的Postscript名称
	 * 
	 * 如果没有获取到Postscript的属性，则使用全名称替代
	 */
	public String getPostScriptName() {
		// Falls back to the full name, then the family name, then "".
		if(nameTable.containsKey(POSTSCRIPT_NAME_ID)) {
			return nameTable.get(POSTSCRIPT_NAME_ID);
		} else {
			return getFullName();
		}
	}
	
	/**
	 * 加载字体文件并解析字体名称的属性
	 * @param filePath 字体文件的绝对路径
	 */
	public void load(String filePath) {
		// Cleared first so that a failed load leaves no names from a previous file. All exceptions
		// are swallowed, so a failure shows up as an empty table.
		nameTable.clear();
		
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(filePath, "r");
			parseNameTable(raf);
		} catch (Exception e) {
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads the sfnt header: version 1.0 as two shorts, then the table count. Fonts with any other
	 * sfnt version, such as CFF-based OpenType, yield no names.
	 */
	private void parseNameTable(RandomAccessFile raf) throws IOException {
		short major_version = raf.readShort();
		short minor_version = raf.readShort();
		short num_tables = raf.readShort();
		// only ttf version 1.0 is supported
		if (major_version != 1 || minor_version != 0) {
			return;
		}
		
		// skip search range related fields
		raf.seek(12);
		
		// find the location of the name table
		byte[] tagArray = new byte[4];
		boolean ttfValid = false;
		TableDirectoryEntry tde = new TableDirectoryEntry();
		for(int i=0; i<num_tables; ++i) {
			raf.read(tagArray);
			tde.tag = new String(tagArray);
			tde.checksum = raf.readInt();
			tde.offset = raf.readInt();
			tde.length = raf.readInt();
			
			if ("name".equalsIgnoreCase(tde.tag)) {
				ttfValid = true;
				break;
			}
			if (tde.tag == null || tde.tag.length() == 0) {
				break;
			}
		}
		if (!ttfValid) {
			return;
		}
		
		// read the name table's header
		raf.seek(tde.offset);
		NameTableHeader nth = new NameTableHeader();
		nth.format = raf.readShort();
		nth.count = raf.readShort();
		nth.stringOffset = raf.readShort();
		
		// read each name record
		NameRecord record = new NameRecord();
		for (int i = 0; i < nth.count; i++) {
			record.platformId = raf.readShort();
			record.encodingId = raf.readShort();
			record.languageId = raf.readShort();
			record.nameId = raf.readShort();
			record.length = raf.readShort();
			record.offset = raf.readShort();
			
			// store the current position
			long ptr = raf.getFilePointer();
			byte[] name = new byte[record.length];
			
			// locate the position of the string to read
			raf.seek(tde.offset + record.offset + nth.stringOffset);
			raf.read(name);
			// Java's UTF-16 decoder reads big-endian when there is no BOM, which is the byte order
			// of name strings.
			String stringName = record.platformId == 1
					? new String(name, Charset.forName("ISO-8859-1"))
					: new String(name, Charset.forName("utf-16"));
			
			nameTable.put(record.nameId, stringName);
			
			// reset the position of the file to the header of the loop
			raf.seek(ptr);
		}
	}
	
	@Override
	public String toString() {
		return nameTable.toString();
	}
}
