/*
 * Keeps a user-agreement flag and two integer versions, current and server, in memory and mirrors
 * them to config.properties in the app's private files directory. init fills the fields from that
 * file, or, when reading it fails, from the copy in assets, which it then writes to the files
 * directory with both versions "0". Each setter changes its field and then rewrites the whole file
 * through saveProp; the getters read only memory, so before init they give false and 0.
 */
package common

import android.content.Context
import com.app.hero.ui.context.HeroApplication
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

object ConfigTool {
    /**
     * Set at the end of init in every case, even when both the file and the assets reads fail.
     */
    private var _isInit: Boolean = false
    private var _isAccept: Boolean = false
    private var _kSongInfoServerVer: Int = 0
    private var _kSongInfoCurrVer: Int = 0

    /**************************************************************************************************
     * function：保存属性
     **************************************************************************************************/
    private fun saveProp(context: Context, key: String, value: String) {
        // Loads the file first so keys other than this one survive the rewrite; if loading fails,
        // for example before the file exists, the error is only logged and the file is rewritten
        // with just this key.
        val properties = Properties()
        var inputStream: FileInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = context.openFileInput("config.properties")
            properties.load(inputStream)
            inputStream.close()
        } catch (e: Exception) {
            Logger.e("ConfigTool ---->>> saveProp() load err:" + e.localizedMessage)
        }

        try {
            val emnu = properties.propertyNames()
            if (emnu.hasMoreElements()) {
                while (emnu.hasMoreElements()) {
                    val property :String = emnu.nextElement() as String
                    if (property != key) {
                        properties.setProperty(property, properties.getProperty(property))
                    }
                }
            }

            // openFileOutput with MODE_PRIVATE replaces the file, so store writes every loaded key
            // plus this one; failures are logged, not thrown, so memory and file can then differ.
            properties.setProperty(key, value)
            outputStream = context.openFileOutput("config.properties", Context.MODE_PRIVATE)
            properties.store(outputStream, null)
            outputStream.close()
        } catch (e: Exception) {
            Logger.e("ConfigTool ---->>> saveProp()  err:" + e.localizedMessage)
        }
    }

    /**************************************************************************************************
     * function：设置用户是否同意隐私协议
     **************************************************************************************************/
    fun setUserAgreement(context: Context, accept: Boolean) {
        // Stored as "1"/"0" to match the check in init.
        val acceptInt = if(accept) "1" else "0"
        _isAccept = accept
        saveProp(context, "user_agreement", acceptInt)
    }

    /**************************************************************************************************
     * function：初始化读取配置文件 (默认取Assets下的配置文件)
     **************************************************************************************************/
    fun init(context: Context) {
        // Shared by both branches: if the file loads but a later parse throws, its keys stay here,
        // the assets values load over them, and the merged set is written back.
        val properties = Properties()
        try {
            var inputStream = context.openFileInput("config.properties")
            properties.load(inputStream)
            val isAccept = properties.getProperty("user_agreement")
            // A non-numeric version throws and falls through to the assets copy; a missing
            // user_agreement reads as not accepted.
            _kSongInfoServerVer = if (properties.containsKey("kSongInfoServerVer")) {
                properties.getProperty("kSongInfoServerVer").toInt()
            } else 0
            _kSongInfoCurrVer = if (properties.containsKey("kSongInfoCurrVer")) {
                properties.getProperty("kSongInfoCurrVer").toInt()
            } else 0

            Logger.e("ConfigTool ---->>> _isAccept:$isAccept, _kSongInfoServerVer:$_kSongInfoServerVer, _kSongInfoCurrVer:$_kSongInfoCurrVer")
            inputStream.close()
            // Assigned last: "1" gives true, any other number such as "2" gives false, and a
            // non-numeric value throws into the assets fallback.
            _isAccept = isAccept?.toInt() == 1
        } catch (e: Exception) {
            // assets中仅在第一次运行时读取
            try {
                val inputStream = context.assets.open("config.properties")
                properties.load(inputStream)
                val isAccept = properties.getProperty("user_agreement")
                inputStream.close()
                // A missing user_agreement in assets throws here, so the copy is skipped and the
                // error only logged.
                _isAccept = isAccept.toInt() == 1

                // 拷贝到files文件中
                val outputStream = context.openFileOutput("config.properties", Context.MODE_PRIVATE)
                properties.setProperty("user_agreement", isAccept)
                // Only the file gets "0"; the in-memory versions keep what the first branch parsed
                // before failing, e.g. a server value of 5 followed by a bad current value stays
                // 5.
                properties.setProperty("kSongInfoServerVer", "0")
                properties.setProperty("kSongInfoCurrVer", "0")
                properties.store(outputStream, null)
                outputStream.close()
            } catch (e: Exception) {
                Logger.e("ConfigTool ---->>> init() assets err:" + e.localizedMessage)
            }
        }
        _isInit = true
    }

    /**
     * Both setters update memory before saving, so the getters return the new value even if the
     * write fails.
     */
    fun setCurrentVersion(ver: Int) {
        _kSongInfoCurrVer = ver
        val context = HeroApplication.getInstance().applicationContext
        saveProp(context, "kSongInfoCurrVer", ver.toString())
    }

    fun setServerVersion(ver: Int) {
        _kSongInfoServerVer = ver
        val context = HeroApplication.getInstance().applicationContext
        saveProp(context, "kSongInfoServerVer", ver.toString())
    }

    /**
     * Copies the server version into the current one, e.g. server 5 and current 3 become 5 and 5;
     * only kSongInfoCurrVer is written.
     */
    fun applyServerVersion() {
        _kSongInfoCurrVer = _kSongInfoServerVer
        val context = HeroApplication.getInstance().applicationContext
        saveProp(context, "kSongInfoCurrVer", _kSongInfoCurrVer.toString())
    }

    fun getCurrentVersion(): Int {
        return _kSongInfoCurrVer
    }

    fun getServerVersion(): Int {
        return _kSongInfoServerVer
    }

    /**************************************************************************************************
     * function：获取是否已经同意协议
     **************************************************************************************************/
    fun isAccepted(): Boolean {
        // False until init or setUserAgreement runs.
        return _isAccept
    }
}
