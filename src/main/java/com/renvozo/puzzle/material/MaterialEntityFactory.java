/*
 * Builds offline material entities for the puzzle: a background entity sized from an image file's
 * dimensions and orientation, and a freestyle entity whose material id, category id and content
 * directory are all derived from one index.
 */
package com.renvozo.puzzle.material;

import com.renvozo.image_process.BitmapHelper;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleFreeEntity;

import java.io.File;

public class MaterialEntityFactory {
	/**
	 * create a background MaterialEntity
	 */
	public static NewPuzzleBackgroundEntity createBackgroundEntity(String bgSourcePath) {
		NewPuzzleBackgroundEntity backgroundEntity = new NewPuzzleBackgroundEntity();
		int[] size = BitmapUtils.getImageSize(bgSourcePath);
		// An image over 1600 on either side is fitted into a 1600 by 1600 box first; smaller
		// images keep their pixel size.
		boolean restrict = size[0] > 1600 || size[1] > 1600;
		if (restrict) {
			size = BitmapHelper.fitSize(size[0], size[1], 1600, 1600);
		}

		int orientation = BitmapUtils.readOrientation(bgSourcePath);
		// Orientations 5 to 8 store width and height swapped; any value outside 0 to 8 sets
		// neither, leaving the entity's defaults.
		switch (orientation) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			backgroundEntity.setWidth(size[0]);
			backgroundEntity.setHeight(size[1]);
			break;
		// width and height are swapped for these orientations
		case 5:
		case 6:
		case 7:
		case 8:
			backgroundEntity.setWidth(size[1]);
			backgroundEntity.setHeight(size[0]);
			break;
		}
		backgroundEntity.setSourcePath(bgSourcePath);
		backgroundEntity.setMaterialType(MaterialEntity.TYPE_DEFAULT);
		backgroundEntity.setOnline(false);
		backgroundEntity.setFullyInited();
		return backgroundEntity;
	}

	/**
	 * create a freestyle background MaterialEntity
	 *
	 * @param materialIndex
	 *            材质id索引
	 */
	public static NewPuzzleFreeEntity createFreeEntity(int materialIndex) {
		NewPuzzleFreeEntity backgroundEntity = new NewPuzzleFreeEntity();
		// The id is built by string concatenation: index 3 gives 3005903000, category 3005 and
		// content dir MaterialCenter/3005/3005903000/. A negative index puts a minus sign inside
		// the string, so Long.parseLong throws NumberFormatException.
		String materialId = "300590" + materialIndex + "000";
		backgroundEntity.setMaterialId(Long.parseLong(materialId));

		// the category id is the first four digits of the material id
		String categoryId = materialId.substring(0, 4);
		backgroundEntity.setCategoryId(Long.parseLong(categoryId));

		backgroundEntity.setContentDir(
				"MaterialCenter" + File.separator + categoryId + File.separator + materialId + File.separator);

		backgroundEntity.setMaterialType(MaterialEntity.TYPE_DEFAULT);
		backgroundEntity.setOnline(false);
		backgroundEntity.initExtraFieldsIfNeed();
		return backgroundEntity;
	}
}
