package cal.zk.cc.filemanager.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.FastDateFormat;
import org.zkoss.image.AImage;
import org.zkoss.zul.Image;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treecol;
import org.zkoss.zul.Treecols;
import org.zkoss.zul.Treerow;

public class FileBrowserColumnFactory {
	private static final String DATEFORMAT = "yyyy.MM.dd HH:mm:ss";
	/**
	 * One shared formatter for every session; FastDateFormat is thread-safe.
	 */
	private static final FastDateFormat df = FastDateFormat.getInstance(DATEFORMAT, new Locale("en"));

	/**
	 * append ZK cells to a row
	 *
	 * @param row  - where cells have to be appended
	 * @param types - type of column to create
	 * @param file - file to create cells for
	 */
	public static void createTreecells(Treerow row, List<FileColumnTypeEnum> types, File file) {
		Validate.notNull(row, "row must not be null");
		Validate.notNull(file, "file must not be empty");

		if (CollectionUtils.isEmpty(types)) {
			// nothing to do
			return;
		}

		//treecell with image
		createCellImage(row,file);

		for (FileColumnTypeEnum type : types) {
			switch (type) {
			case SIZE:
				// Directories get an empty cell. Sizes round down to whole units, so 1536 bytes
				// shows as "1 KB".
				final String fileSize = file.isDirectory() ? "" : FileUtils.byteCountToDisplaySize(file.length());
				row.appendChild(new Treecell(fileSize));
				break;
			case DATE:
				row.appendChild(new Treecell(df.format(new Date(file.lastModified()))));
				break;
			default:
				break;
			}
		}
	}
	public static void createCellImage(Treerow row, File file){
		
		if(!file.isDirectory()){
			Image img = new Image();
			// Every non-directory file is read whole into an AImage, whatever its type. If reading
			// fails, the cell is still appended without content, so the columns stay aligned.
			try (FileInputStream fis = new FileInputStream(file)) {
				org.zkoss.image.Image realImg = new AImage(file.getName(), fis);
				img.setContent(realImg);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			 catch (IOException ee) {
				ee.printStackTrace();
			} 
			Treecell treecell = new Treecell();
			img.setWidth("100px");
			img.setHeight("100px");
			img.setParent(treecell);
			
			row.appendChild(treecell);
		}else {
			row.appendChild(new Treecell());
		}
		
	}
	
	/**
	 * append ZK cols to a tree
	 *
	 * @param tree  -  where cols have to be appended
	 * @param types -  type of column to create
	 */
	public static void createTreecols(Tree tree, List<FileColumnTypeEnum> types) {
		Validate.notNull(tree, "cols must not be null");
		if (CollectionUtils.isEmpty(types)) {
			// nothing to do
			return;
		}

		final Treecols cols = new Treecols();
		tree.appendChild(cols);
		// These two headers are always first; createTreecells adds its cells in the same order.
		cols.appendChild(new Treecol("Tên file"));
		cols.appendChild(new Treecol("hình ảnh"));
		for (FileColumnTypeEnum type : types) {
			switch (type) {
			case SIZE:
				final Treecol sizecol = new Treecol("Dung lượng");
				sizecol.setWidth("150px");
				cols.appendChild(sizecol);
				break;
			case DATE:
				final Treecol datecol = new Treecol("Ngày tạo");
				datecol.setWidth("150px");
				cols.appendChild(datecol);
				break;
			default:
				break;
			}
		}
	}
}
