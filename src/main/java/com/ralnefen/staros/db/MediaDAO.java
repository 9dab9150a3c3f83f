package com.ralnefen.staros.db;

import com.ralnefen.staros.bean.MediaInfo;

import java.util.List;

/**
 * Record store for media files, keyed by path on disk and by file_id.
 */
public interface MediaDAO {
	/**
	 * 添加文件
	 */
	public void add(MediaInfo media);
	
	/**
	 * 根据Id删除数据
	 */
	public void deleteWithId(String fileId);
	
	/**
	 * 查询出所有数据列表（仅包含文件仍存在的记录）
	 */
	public List<MediaInfo> findAll();
	
	/**
	 * 根据文件路径更新文件Id
	 * @param path 文件路径
	 * @param newFileId 新的文件Id
	 */
	public void update(String path, String newFileId);
	
	/**
	 * 数据表中文件数
	 */
	public int getCount();
	
	/**
	 * 文件是否存在
	 * @param path 文件路径
	 */
	public boolean isExist(String path);
	
	/**
	 * 根据文件路径删除数据
	 */
	public void deleteWithPath(String file_path);
	
	/**
	 * 清除表中所有数据
	 */
	public void clearTable();
	/**
	 * 删除并重建数据表
	 */
	public void clear();
	/**
	 * Returns the record whose path matches, or null when none does; with several matches the last
	 * row read is returned.
	 */
	public MediaInfo findWithPath(String path);
}
