package app.decode;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

/**
 * 处理File资源解析 {@link ResourceDecoder}
 */
public class FileResourceDecoder implements ResourceDecoder<File, File> {
    // ResourceDecoder:对输入的数据进行处理并输出结果 第一个参数是输入的数据类型，第二个参数是输出的数据类型
    public FileResourceDecoder() {
    }

    /**
     * 实现数据处理接口方法
     * 
     * @param source
     *            指需要解码的资源
     * @param width
     *            指载体资源要显示的宽度
     * @param height
     *            指载体资源要显示的高度
     * @param options
     *            指载体资源处理的参数
     * @return 返回包装了原文件的资源
     */
    @Override
    public Resource<File> decode(File source,
                                 int width,
                                 int height,
                                 Options options) {
        // Passes the file through unchanged; width, height and options are ignored.
        return new FileResource(source);
    }

    /**
     * 判断是否可以处理该资源，始终返回 true。
     * 
     * @return boolean.
     */
    @Override
    public boolean handles(File source,
                           Options options) {
        // Accepts every file, so this decoder never declines a source.
        return true;
    }
}
