/*
 * Supplies the editor's Russian-language interface text as one array that other code reads by
 * position. Each entry is a label, prompt or message, and index 52 holds a long multi-line about
 * text joined with + into one element.
 */
package unnamed;

public final class UiStrings {

    /**
     * Builds a fresh array on each call, so a caller may change its copy without affecting later
     * calls. The order of the 69 entries is the contract, and moving or inserting one shifts every
     * later index.
     */
    public static final String[] getStrings() {
        // Equal texts at different indices, such as 16 and 48, are separate entries. Entries 30 to
        // 33 end with a newline, so a value appended after them starts on its own line. Entry 37
        // ends and entry 38 begins with a space, which suits joining them around a name.
        return new String[] {
            "Меню",
            "Изменить",
            "Сохранить",
            "Сохранить как",
            "Просмотр",
            "Закрыть",
            "Редактирование",
            "Игнорировать изменения???",
            "Да",
            "Нет",
            "В конец",
            "OK",
            "Отмена",
            "Цвет",
            "Назад",
            "Опции",
            "Открыть",
            "Создать файл",
            "Создать папку",
            "Переименовать",
            "Вставить",
            "Копировать",
            "Вырезать",
            "Атрибуты",
            "Удалить",
            "Новый файл",
            "Создать папку",
            "Имя папки:",
            "Имя файла:",
            "Только чтение",
            "Размер:\n",
            "байт\n",
            "Последний раз изменялся :\n",
            "Свободно:\n",
            "Кодировка",
            "Ошибка!!!",
            "Переписать???",
            "Файл ",
            " уже существует. Переписать его???",
            "Настройки",
            "Цвет фона",
            "Цвет текста",

            "Шрифт",
            "Маленький",
            "Средний",
            "Большой",
            "Последние",
            "Создать",
            "Открыть",
            "Помощь",
            "О программе",
            "Выход",
            "Программа TextEditor предназначена для редактирования текстовых файлов "+
            "на сотовых телефонах Siemens x55/x60/x65/x70/x75, "+
            "телефонов с поддержкой JSR75...\n\n"+

            "Версия:0.9\n"+
            "Автор: jdoe\n"+
            " E-mail:\n"+
            " jdoe@mail.example\n"+
            " admin@mail.example\n"+
            "WWW:\n"+
            " www.site.example\n"+
            "WAP:\n"+
            " wap.site.example\n"+
            "ICQ:\n"+
            " 000000000\n"+
            "IRC:\n"+

            " irc.run.net #j2me\n",
            ">>>>>>>>>>",

            "Вернуться к",
            "Новый",
            "Чистый",
            "WML-страница",
            "HTML-страница",
            "Очистить",
            "Язык",
            "Вставить",
            "Ссылка",
            "Изображение",
            "Перевод строки",
            "Абзац",
            "Жирный текст",
            "Курсивный текст",
            "Подчеркнутый текст",
        };


    }
}
