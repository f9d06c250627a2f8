package com.dalsafen.duplicatephotofixer.pro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageFileMatcher {
    /**
     * Matches paths starting with a slash and ending in a dot and a listed extension; (?i) ignores
     * letter case.
     */
    private Pattern imagePattern = Pattern.compile("^(?i)/(.+)\\.(jpg|JPG|png|PNG|jpeg|JPEG|bmp|BMP|tif|TIF|webp|WEBP|WebP)$");
    private Matcher matcher;

    public boolean isImageFile(String path) {
        matcher = imagePattern.matcher(path);
        return matcher.matches();
    }
}
