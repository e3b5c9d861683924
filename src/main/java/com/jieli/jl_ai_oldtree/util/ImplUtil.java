/*
 * Converts speech-analysis results into the app's music and instruction objects, with small
 * helpers for fallback text, string-to-int parsing and cover choice. covertJL_Music builds on
 * exchange and getCoverUrl. covertInstruction maps the result's field and intention numbers to
 * instruction codes on its own.
 */
package com.jieli.jl_ai_oldtree.util;

import android.text.TextUtils;

import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.valdelix.talk.AnalysisResult;

/**
 * <p>Description : 指令效果工具类 </p >
 */

public class ImplUtil {

    /**
     * 获取输出文本
     *
     * @param input     输入文本
     * @param substitute 替换文本
     * @return 输出文本
     */
    public static String getOutput(String input, String substitute) {
        // Empty means null or zero length, so an input of "" yields the substitute.
        return !TextUtils.isEmpty(input) ? input : substitute;
    }

    /**
     * 转换数据
     *
     * @param value 源数据文本
     * @return 数值
     */
    public static int exchange(String value) {
        int result = 0;
        // Anything other than plain decimal digits gives 0. For example, "-5" fails isDigitsOnly
        // because of the minus sign.
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            return result;
        }
        // Digits that overflow int, such as "99999999999", throw inside valueOf, and the result
        // stays 0.
        try {
            result = Integer.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取音乐封面图片
     *
     * @param result 分析结果
     * @return 封面图片链接地址
     */
    public static String getCoverUrl(AnalysisResult result) {
        // The big picture wins over the small one. With neither picture, or with a null result,
        // the empty string is returned.
        String coverUrl = "";
        if (result != null) {
            if (!TextUtils.isEmpty(result.getSongBigPicUrl())) {
                coverUrl = result.getSongBigPicUrl();
            } else if (!TextUtils.isEmpty(result.getSongSmallPicUrl())) {
                coverUrl = result.getSongSmallPicUrl();
            }
        }
        return coverUrl;
    }

    /**
     * 转换音乐数据
     *
     * @param analysisResult 分析结果
     * @return 音乐数据
     */
    public static JL_Music covertJL_Music(AnalysisResult analysisResult) {
        JL_Music jl_music = null;
        if (analysisResult != null) {
            String songUrl = analysisResult.getSongUrl();
            // Without a playable song URL no music object is built and null is returned. A
            // non-numeric song id becomes id 0 through exchange.
            if (songUrl != null && !songUrl.isEmpty()) {
                jl_music = new JL_Music();
                jl_music.setId(ImplUtil.exchange(analysisResult.getSongId()));
                jl_music.setAlbum(analysisResult.getAlbumId());
                jl_music.setArtist(analysisResult.getSongAuthor());
                jl_music.setCoverUrl(ImplUtil.getCoverUrl(analysisResult));
                jl_music.setTitle(analysisResult.getSongName());
                jl_music.setUrl(songUrl);
                jl_music.setDuration(analysisResult.getSongTimeLen());
            }
        }
        return jl_music;
    }

    /**
     * 转换指令
     *
     * @param analysisResult 分析结果
     * @return 指令实体
     */
    public static Instruction covertInstruction(AnalysisResult analysisResult) {
        Instruction instruction = null;
        if (analysisResult != null) {
            // A non-null result always starts with a new instruction, which some branches then
            // discard by returning null.
            int field = analysisResult.getField();
            int intention = analysisResult.getIntention();
            instruction = new Instruction();
            switch (field) {
                case 0://闲聊
                    instruction.setCode(56);
                    break;
                case 1://音乐
                    instruction.setCode(31);
                    break;
                case 2://控制操作，按意图映射指令码
                    // A negative intention yields null. Intention 2 and anything above 6 fall to
                    // the default code 0.
                    if (intention >= 0) {
                        switch (intention) {
                            case 0:
                                instruction.setCode(5);
                                break;
                            case 1:
                                instruction.setCode(6);
                                break;
                            case 3:
                                instruction.setCode(4);
                                break;
                            case 4:
                                instruction.setCode(1);
                                break;
                            case 5:
                                instruction.setCode(19);
                                break;
                            case 6:
                                instruction.setCode(20);
                                break;
                            default:
                                instruction.setCode(0);
                                break;
                        }
                    } else {
                        instruction = null;
                    }
                    break;
                case 3://音量
                    // A negative intention yields null. Any intention other than 1 gets the same
                    // code as intention 0.
                    if (intention >= 0) {
                        switch (intention) {
                            case 0:
                                instruction.setCode(54);
                                break;
                            case 1:
                                instruction.setCode(55);
                                break;
                            default:
                                instruction.setCode(54);
                                break;
                        }
                    } else {
                        instruction = null;
                    }
                    break;
                case 4://导航
                    instruction.setCode(66);
                    // Navigation also carries the first intention parameter as the instruction
                    // object.
                    instruction.setObject(analysisResult.getIntentionParam1());
                    break;
                default:
                    // An unknown field is treated like music when a song URL is present and gets
                    // the same code as field 1. Otherwise the result is null.
                    if (analysisResult.getSongUrl() != null && !analysisResult.getSongUrl().isEmpty()) {
                        instruction.setCode(31);
                    } else {
                        instruction = null;
                    }
                    break;
            }

        }
        return instruction;
    }
}
